/*
 * Adapter for exit-screen offer images. With fewer than two offers each row uses the full-item
 * layout and the offer's fimage; otherwise it uses the regular item layout and eimage. Row image
 * height is a share of the screen height from Configure.getSheight. A view is inflated fresh on
 * every getView call and tagged with its BPModel. Images follow the same cache-or-download path as
 * the other adapters on a new thread per call and are handed to handler. Each decode attempt also
 * stores 1 under the image URL in shared preferences.
 */
package com.callevex.mylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callevex.ads.BPModel;
import com.callevex.log.MyLog;
import com.callevex.util.Configure;
import com.callevex.util.IOUtils;
import com.callevex.util.ImageOperation;
import com.callevex.util.SharePresferencesUtils;
import com.callevex.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class ExitListAdapter extends BaseAdapter {
	Context ctx;
	List<BPModel> offerads;

	public ExitListAdapter(Context ctx, List<BPModel> offerads) {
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

	/**
	 * Two offers get 0.35 of the screen height each and any other count gets 0.7, so a 1920-pixel
	 * screen gives 672 or 1344. ctx must be an Activity, or the cast throws.
	 */
	private int getFullHeight(){
		float w = getCount()==2 ? 0.35f : 0.7f;
		return (int)(Configure.getSheight((Activity)ctx)*w);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BPModel model = offerads.get(position);
		View v = View.inflate(ctx, Utils.getLayoutId(ctx, getCount()<2 ? "base_exit_full_item" : "base_exit_item"), null);
		v.setTag(model);
		ImageView icon = (ImageView)v.findViewById(Utils.getfindId(ctx, "id_iv_thumb"));
		// Keeps the inflated width and overrides only the height.
		icon.setLayoutParams(new LinearLayout.LayoutParams(icon.getLayoutParams().width, getFullHeight()));
		loadImageData(icon, getCount()<2 ? model.fimage : model.eimage);
		return v;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap currBmp = (Bitmap) ((Object[]) msg.obj)[0];
				ImageView image = (ImageView) ((Object[]) msg.obj)[1];
				// No tag check is made here, since getView inflates a new view each time instead
				// of reusing convertView.
				if (image != null)
					image.setImageBitmap(currBmp);
				break;
			}
		};
	};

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
						if (size <= 0) {
							file.delete();
							// http，下载图片
							flag = ImageOperation.loadImageFromURLSource(ctx, imageURL, ctx.getCacheDir() + "/large/");
						}
					}
					if(!flag){
						bitmap = BitmapFactory.decodeFile(ctx.getCacheDir() + "/large/" + imageURL.substring(imageURL.lastIndexOf("/") + 1, imageURL.length()));
						// Written after the decode attempt even when decode returned null, keyed
						// by the full URL.
						SharePresferencesUtils.put(ctx, imageURL, 1);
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
