/*
 * Adapter for offer-wall rows. Each row shows the offer's title, slogan and a reward line built
 * from actionFmt with the point value and unit, plus either an install button or an open label
 * depending on whether the offer's package is installed. Rows are recycled through ViewHolder.
 * Icons load on a new thread per row, which reuses a file in the cache's large folder named after
 * the URL's last path segment or downloads it, then hands the bitmap to handler. The URL kept in
 * the ImageView tag stops a recycled row from showing an older item's icon.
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

public class AppListAdapter extends BaseAdapter {

	Context ctx;
	List<BPModel> offerads;

	String unit;

	/**
	 * The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
	 */
	public AppListAdapter(Context ctx, List<BPModel> offerads, String unit) {
		this.ctx = ctx;
		this.offerads = offerads;
		this.unit = unit;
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
	public View getView(int position, View cv, ViewGroup parent) {
		ViewHolder holder = null;
		// On first use the layout is inflated and its child views are cached in a ViewHolder tag.
		// Later calls reuse them, so every branch below sets all three visibilities.
		if (cv == null){
			cv = View.inflate(ctx, Utils.getLayoutId(ctx, "base_applist_item"), null);
			holder = new ViewHolder();
			holder.image_icon = (ImageView)cv.findViewById(Utils.getfindId(ctx, "image_icon"));
			holder.text_name = (TextView)cv.findViewById(Utils.getfindId(ctx, "text_name"));
			holder.text_content = (TextView)cv.findViewById(Utils.getfindId(ctx, "text_content"));
			holder.text_install_credit = (TextView)cv.findViewById(Utils.getfindId(ctx, "text_install_credit"));
			holder.id_tv_open = (TextView)cv.findViewById(Utils.getfindId(ctx, "id_tv_open"));
			holder.btn_install = (ImageView)cv.findViewById(Utils.getfindId(ctx, "btn_install"));
			cv.setTag(holder);
		} else {
			holder = (ViewHolder)cv.getTag();
		}
		BPModel model = offerads.get(position);
		holder.text_name.setText(model.title);
		holder.text_content.setText(model.slogan);
		// actionFmt receives point and then unit in that order, e.g. a format "%s %s" with point
		// "30" and unit "coins" yields "30 coins".
		holder.text_install_credit.setText(String.format(model.actionFmt, model.point, unit));
		// Offers with no package name are treated like installed ones: the open label shows, and
		// the install button and reward line are hidden.
		if (model.packageName != null && !"".equals(model.packageName)){
			//判断应用是否安装
			boolean existsInstall = Utils.existsInstall(ctx, model.packageName);
			if (existsInstall){
				holder.btn_install.setVisibility(View.GONE);
				holder.id_tv_open.setVisibility(View.VISIBLE);
				holder.text_install_credit.setVisibility(View.GONE);
			} else {
				holder.btn_install.setVisibility(View.VISIBLE);
				holder.id_tv_open.setVisibility(View.GONE);
				holder.text_install_credit.setVisibility(View.VISIBLE);
			}
		} else {
			holder.btn_install.setVisibility(View.GONE);
			holder.id_tv_open.setVisibility(View.VISIBLE);
			holder.text_install_credit.setVisibility(View.GONE);
		}
		
		loadImageData(holder.image_icon, model.icon);
		return cv;
	}
	
	/**
	 * Created on the thread that builds the adapter. msg.obj is {Bitmap, ImageView, url}; the
	 * bitmap is set only while the row still waits for that url.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Bitmap currBmp = (Bitmap)((Object[])msg.obj)[0];
				ImageView image = (ImageView)((Object[])msg.obj)[1];
				if(((Object[])msg.obj)[2].equals(image.getTag()))
				image.setImageBitmap(currBmp); 
				break;
			}
		};
	};
	
	/**
	 * A null URL starts no thread and leaves the recycled row's previous bitmap in place. Its tag
	 * is still set to null, so any pending load for the old URL fails the tag check.
	 */
	private void loadImageData(final ImageView image, final String imageURL) {
		// A reused row waits for this url only, not for the one of its earlier item.
		image.setTag(imageURL);
		if (imageURL != null) {
			new Thread(){
				public void run() {
					Bitmap bitmap = null;
					MyLog.d("", ">>>>>>>loadImageData>>>>>>>imageURL:"+imageURL);
					boolean flag = false;
					new File(ctx.getCacheDir()+ "/large/").mkdirs();
					// The cache file name is the text after the last '/', e.g. "a/b/c.png" gives
					// "large/c.png". URLs with the same last segment therefore share one file.
					File file = new File(ctx.getCacheDir()+ "/large/" + imageURL.substring(imageURL.lastIndexOf("/") + 1, imageURL.length()));
					MyLog.d("", ">>>>>>>>>>>>>file:"+file);
					if(!file.isFile()){
						//http，下载图片
						flag = ImageOperation.loadImageFromURLSource(ctx, imageURL, ctx.getCacheDir() + "/large/");
					}else{
						//本地，如果图片大小为0， 重新下载
						int size = 0;
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(file);
							// available() divided by 1000 with integer division, so a file under
							// 1000 bytes counts as 0 and is deleted and fetched again, as is one
							// that fails to open.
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
					// Decoding happens only when flag is false, which includes every cache hit.
					// The path is rebuilt the same way as file above.
					if(!flag){
						bitmap = BitmapFactory.decodeFile(ctx.getCacheDir() + "/large/" + imageURL.substring(imageURL.lastIndexOf("/") + 1, imageURL.length()));
					}
					// When the decode fails no message is sent, and the row keeps its current
					// image.
					if (bitmap != null) {
						// The URL travels with the bitmap so handler can compare it against the
						// row's tag when the message is delivered.
						Message message = handler.obtainMessage(0, new Object[]{bitmap, image, imageURL});
						handler.sendMessage(message);
					}
				};
			}.start();
		}
	}
	
	static class ViewHolder {
		TextView text_install_credit;
		TextView text_content;
		TextView text_name;
		ImageView image_icon;
		TextView id_tv_open;
		ImageView btn_install;
	}
}
