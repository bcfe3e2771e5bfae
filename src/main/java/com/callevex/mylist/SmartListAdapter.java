/*
 * Adapter for a plain offer list. Each row is inflated fresh on every getView call, tagged with
 * its BPModel, and shows the title, slogan and an icon. The icon loads on a new thread per call
 * from a file in the cache's large folder named after the URL's last path segment. That file is
 * downloaded when missing or under 1000 bytes, then decoded and passed to handler, which sets it
 * on the thread that created the adapter.
 */
package com.callevex.mylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.ads.BPModel;
import com.callevex.log.MyLog;
import com.callevex.util.IOUtils;
import com.callevex.util.ImageOperation;
import com.callevex.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class SmartListAdapter extends BaseAdapter {
	Context ctx;
	List<BPModel> offerads;

	public SmartListAdapter(Context ctx, List<BPModel> offerads) {
		this.ctx = ctx;
		this.offerads = offerads;
	}

	@Override
	public int getCount() {
		return offerads.size();
	}

	@Override
	public Object getItem(int position) {
		return offerads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BPModel model = offerads.get(position);
		View v = View.inflate(ctx, Utils.getLayoutId(ctx, "base_offerads_item"), null);
		v.setTag(model);
		ImageView icon = (ImageView)v.findViewById(Utils.getfindId(ctx, "id_iv_thumb"));
		TextView title = (TextView)v.findViewById(Utils.getfindId(ctx, "id_tv_title"));
		title.setText(model.title);
		TextView text = (TextView)v.findViewById(Utils.getfindId(ctx, "id_tv_desc"));
		text.setText(model.slogan);
		loadImageData(icon, model.icon);
		return v;
	}

	/**
	 * No tag check is made, since each view here is new and never recycled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap currBmp = (Bitmap) ((Object[]) msg.obj)[0];
				ImageView image = (ImageView) ((Object[]) msg.obj)[1];
				if (image != null)
					image.setImageBitmap(currBmp);
				break;
			}
		};
	};

	/**
	 * A null URL starts no thread and leaves the icon unset. A failed decode sends no message.
	 */
	public void loadImageData(final ImageView image, final String imageURL) {
		if (imageURL != null) {
			new Thread() {
				public void run() {
					Bitmap bitmap = null;
					MyLog.d("", ">>>>>>>loadImageData>>>>>>>imageURL:"+imageURL);
					boolean flag = false;
					new File(ctx.getCacheDir()+ "/large/").mkdirs();
					File file = new File(ctx.getCacheDir()+ "/large/" + imageURL.substring(imageURL.lastIndexOf("/") + 1, imageURL.length()));
					MyLog.d("", ">>>>>>>>>>>>>file:"+file+"   file.exists():"+file.exists());
					if(!file.isFile()){
						//http，下载图片
						flag = ImageOperation.loadImageFromURLSource(ctx, imageURL, ctx.getCacheDir() + "/large/");
					}else{
						//本地，如果图片大小为0， 重新下载
						int size = 0;
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(file);
							size = fis.available() / 1000;
						} catch (Exception e) {
						} finally {
							IOUtils.closeQuietly(fis);
						}
						// Integer division into thousands, so a 999-byte file gives 0 and is
						// deleted and fetched again.
						if (size <= 0) {
							file.delete();
							// http，下载图片
							flag = ImageOperation.loadImageFromURLSource(ctx, imageURL, ctx.getCacheDir() + "/large/");
						}
					}
					// Decoding happens only when flag is false, which includes every cache hit; a
					// true result from the download call skips it.
					if(!flag){
						bitmap = BitmapFactory.decodeFile(ctx.getCacheDir() + "/large/" + imageURL.substring(imageURL.lastIndexOf("/") + 1, imageURL.length()));
					}
					if (bitmap != null) {
						Message message = handler.obtainMessage(0, new Object[] {
								bitmap, image });
						handler.sendMessage(message);
					}
				};
			}.start();
		}
	}
}
