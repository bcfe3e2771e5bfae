/*
 * Collects ad icons into a Uri-to-Bitmap map and hands the growing map to a DataCallBack or to the
 * bound MyAdView. autofillADDatas starts a handler timeline that polls Configure each second until
 * offers exist. Background threads then cache each icon, decode it at the view's slot size and
 * post it back. Each posted icon delivers the whole map again, and a stop message ends pending
 * work after a minute, or after ten seconds when animation is requested.
 */
package com.callevex.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.callevex.log.MyLog;
import com.callevex.util.Configure;
import com.callevex.util.IOUtils;
import com.callevex.util.ImageOperation;
import com.callevex.util.ImageUtils;
import com.callevex.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAdviewDataAdapter{

	private Context ctx;
	private DataCallBack callBack;


	Handler handler = new Handler(){
		// Lives as long as the handler and is never cleared, so later rounds add to earlier
		// entries and a repeated Uri replaces its bitmap.
		Map<Uri,Bitmap> datas = new HashMap<Uri, Bitmap>();
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Unpacks the Object[]{bitmap, uri} built in loadImageData.
				Bitmap currBmp = (Bitmap) ((Object []) msg.obj)[0];
				Uri uri = (Uri) ((Object []) msg.obj)[1];
				datas.put(uri, currBmp);
				MyLog.d("", ">>>>>>>>>>>>>>handleMessage  what:0  size:"+datas.size());
				if(callBack!=null){
					getCallBack().receiverData(datas);
				}else{ // 默认给View设置数据
					myAdView.setData(datas);
				}
				break;
			case 100:
				MyLog.d("", ">>>>>>>>>>>>>>handleMessage  what:100");
				List<BPModel> ads = Configure.getOfferAds(ctx);
				// With an empty list, polling stays scheduled and the loop below does nothing.
				if(ads.size()>0){
					// Fewer than four offers add an extra entry with the app icon, which reaches
					// receivers only with the next decoded icon.
					if(Configure.isGooglePlay()&&  ads.size()<4){
						datas.put(Uri.parse(Configure.getPlayUrl(ctx, null, true)),((BitmapDrawable)ctx.getResources().getDrawable(Utils.getDrawableId(ctx, "icon"))).getBitmap());
					}else if(ads.size()<4){
						datas.put(Uri.parse(Configure.getMoreUrl()),((BitmapDrawable)ctx.getResources().getDrawable(Utils.getDrawableId(ctx, "icon"))).getBitmap());
					}
					// Stops the one-second poll once offers exist.
					removeMessages(100);
					removeMessages(101);
				}
				fillADDatas(ads);
				break;
			case 101:
				// Re-arms both itself and 100, giving one poll each second.
				sendEmptyMessageDelayed(100, 1000l);
				sendEmptyMessageDelayed(101, 1000l);
				break;
			case 102:
				// No break: after playAnim it falls into 105 and clears everything, polling
				// included.
				myAdView.playAnim();
				// falls through: stops all pending messages
			case 105:
				removeCallbacksAndMessages(null);
				break;
			default:
				break;
			}
		};
	};
	private MyAdView myAdView;

	public MyAdviewDataAdapter(Context ctx, MyAdView myAdView){
		this.myAdView = myAdView;
		this.ctx = ctx;
	}

	public void fillADDatas(List<BPModel> ads){
		for (BPModel bpModel : ads) {
			Uri uri = null;
			if(bpModel.packageName==null || "".equals(bpModel.packageName)){
				uri = Uri.parse(bpModel.url);
			}else{
				// Offers with a package name get a store details link instead of their url.
				uri = Uri.parse("market://details?id="+bpModel.packageName);
			}
			MyLog.d("", ">>>>>>>>>>>>>>>bpModel.packageName:"+bpModel.packageName);
			loadImageData(uri, bpModel.icon);
		}
	}



	public void autofillADDatas(boolean isPlayAnim) {
		// Clears earlier schedules, so repeated calls restart the timeline.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(101, 1000l);
		if(isPlayAnim){
			handler.sendEmptyMessageDelayed(102, 10000l);
		}
		handler.sendEmptyMessageDelayed(105, 60000l);
	}



	private void loadImageData(final Uri uri,final String imageURL){
		if(imageURL!=null){
			new Thread(){
				public void run() {
					Bitmap bitmap = null;
					MyLog.d("", ">>>>>>>loadImageData>>>>>>>imageURL:"+imageURL);
					new File(ctx.getCacheDir()+"/large/").mkdirs();
					// The cache name is the text after the last slash, e.g. ".../img/a.png" is
					// stored as large/a.png.
					File file = new File(ctx.getCacheDir()+"/large/"+imageURL.substring(imageURL.lastIndexOf("/")+1, imageURL.length()));
					MyLog.d("", ">>>>>>>>>>>>>file:"+file);
					boolean flag = false;
					if(!file.isFile()){
						flag = ImageOperation.loadImageFromURLSource(ctx, imageURL,ctx.getCacheDir()+"/large/");
					}else{
						FileInputStream fis = null;
						int size = 0;
						try {
							fis = new FileInputStream(file);
							// available() divided by 1000 is zero for files under 1000 bytes,
							// which are deleted and fetched again.
							size = fis.available()/1000;
						} catch (Exception e) {
						}finally{
							IOUtils.closeQuietly(fis);
						}
						if(size<=0){
							file.delete();
							flag = ImageOperation.loadImageFromURLSource(ctx, imageURL,ctx.getCacheDir()+"/large/");
						}
					}
					// Decoding runs only when flag is false, which includes a cached file where no
					// download ran.
					if(!flag){
						String path = ctx.getCacheDir()+"/large/"+imageURL.substring(imageURL.lastIndexOf("/")+1, imageURL.length());
						bitmap = ImageUtils.getInstance(ctx).loadPhotoFromSD(path, myAdView.imgWidth, myAdView.imgHeight, true,true);
						if(bitmap!=null){
							MyLog.d("", ">>>>>>>>>>>>>imgWidth:"+myAdView.imgWidth+"  imgHeight:"+myAdView.imgHeight+"   getWidth\ufffd\ufffd"+bitmap.getWidth()+"   getHeight:"+bitmap.getHeight());
						}
					}
					if(bitmap!=null){
						// Posting moves the result to the handler's thread for case 0.
						Message message = handler.obtainMessage(0, new Object[]{bitmap,uri});
						handler.sendMessage(message);
					}

				};
			}.start();
		}
	}

	public DataCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(DataCallBack callBack) {
		this.callBack = callBack;
	}

	public interface DataCallBack{
		void receiverData(Map<Uri,Bitmap> datas);
	}

	@SuppressWarnings("deprecation")
	public void destory(){
		handler.removeCallbacksAndMessages(null);
	}


}
