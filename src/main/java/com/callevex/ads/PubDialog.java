/*
 * Builds the popup ad dialogs and routes their clicks to one listener. The dialogs are an
 * icon-with-text panel, a banner image, a full-screen image, an upgrade prompt and an image panel
 * with its own action button. Each builder creates a new Dialog in the shared field, inflates a
 * layout looked up by name, sizes it in density-scaled pixels and registers this view as click
 * listener. Images load on a background thread, are cached under the cache dir's large folder, and
 * are handed to a main-thread handler. onClick sorts the clicked view into click, close or panel
 * touch.
 */
package com.callevex.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callevex.log.MyLog;
import com.callevex.util.Configure;
import com.callevex.util.IOUtils;
import com.callevex.util.ImageOperation;
import com.callevex.util.SharePresferencesUtils;
import com.callevex.util.Utils;

import java.io.File;
import java.io.FileInputStream;

public class PubDialog extends View implements View.OnClickListener{

	/**
	 * Callbacks raised from onClick: dialogClick for action buttons, dialogClose for close or
	 * keep-old, and dialogTouchPanel for any other clicked view.
	 */
	public interface PopDialogListener {
		public void dialogClick();
		
		public void dialogClose();
		
		public void dialogTouchPanel();
	}
	
	/**
	 * Holds the most recently built dialog; each builder overwrites it.
	 */
	private Dialog dialog;
	private Context ctx;
	/**
	 * Created on the thread that constructs this view, so the bitmap is set on that thread's
	 * looper. Message 0 carries an Object array of the bitmap and the target ImageView.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap currBmp = (Bitmap)((Object[])msg.obj)[0];
				ImageView image = (ImageView)((Object[])msg.obj)[1];
				if(image!=null)	image.setImageBitmap(currBmp);
				break;
			default:
				break;
			}
		}
	};
	public PubDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PubDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PubDialog(Context context) {
		super(context);
		init(context);
	}
	private void init(Context context) {
		ctx = context;
	}

	/**
	 * Generic builder with caller-chosen style, layout and cancelability, but no size or click
	 * listeners.
	 */
	protected Dialog showDialog(Context context, int styleID, int layoutID, boolean cancelable) {
		dialog = new Dialog(context, styleID);
		dialog.setContentView(View.inflate(context, layoutID, null));
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * Downloads or reuses an image keyed by the last path segment of its URL, then posts the
	 * bitmap to handler; a null URL does nothing.
	 */
	public void loadIconData(final ImageView image, final String imageURL) {
		if(imageURL!=null){
			Thread thread = new Thread() {
				public void run() {
					Bitmap bitmap = null;
					MyLog.d("", ">>>>>>>loadImageData>>>>>>>imageURL:"+imageURL);
					new File(ctx.getCacheDir()+"/large/").mkdirs();
					File file = new File(ctx.getCacheDir()+"/large/"+imageURL.substring(imageURL.lastIndexOf("/")+1,imageURL.length()));
					MyLog.d("", ">>>>>>>>>>>>>file:"+file);
					boolean flag = false;
					// A missing file is downloaded. A present file whose available()/1000 is 0 is
					// deleted and downloaded again: that covers files under 1000 bytes, e.g. 999
					// gives 0, and read errors.
					if(!file.isFile()){
						flag = ImageOperation.loadImageFromURLSource(ctx,imageURL,ctx.getCacheDir()+"/large/");
					}else{
						FileInputStream fis = null;
						int size = 0;
						try {
							fis = new FileInputStream(file);
							size = fis.available()/1000;
						} catch (Exception e) {
						} finally {
							IOUtils.closeQuietly(fis);
						}
						if(size<=0){
							file.delete();
							flag = ImageOperation.loadImageFromURLSource(ctx,imageURL,ctx.getCacheDir()+"/large/");
						}
					}
					// The bitmap is decoded, and the URL marked 1 in preferences, only when flag
					// is false. flag stays false when a large enough cached file was found;
					// otherwise it holds loadImageFromURLSource's result.
					if(!flag){
						bitmap = BitmapFactory.decodeFile(ctx.getCacheDir()+"/large/"+imageURL.substring(imageURL.lastIndexOf("/")+1,imageURL.length()));
						SharePresferencesUtils.put(ctx, imageURL, 1);
					}
					// A null bitmap, from an absent or undecodable file, leaves the ImageView
					// unchanged.
					if(bitmap!=null){
						Message message = handler.obtainMessage(0,new Object[]{bitmap,image});
						handler.sendMessage(message);
					}
				}
			};
			thread.start();
		}
	}
	
	protected Dialog getPopDialog(Activity act, BPModel b) {
		
		// Sized 278 by 220 times Configure's density, e.g. density 2.0 gives 556 by 440 px. The
		// back key cancels it, but outside touches do not.
		dialog = new Dialog(ctx, Utils.getId(act, "style", "dialog"));
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				(int)(278*Configure.getSdensity(act)), (int)(220*Configure.getSdensity(act)));
		dialog.setContentView(View.inflate(ctx,Utils.getLayoutId(act,"base_pop"), null),rl);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		TextView ib_title = (TextView)dialog.findViewById(Utils.getfindId(act,"dialog_textappname"));
		ib_title.setText(b.title);
		
		TextView dialog_msg = (TextView)dialog.findViewById(Utils.getfindId(act,"dialog_msg"));
		dialog_msg.setText(b.slogan);
		
		ImageView dialog_icon = (ImageView)dialog.findViewById(Utils.getfindId(act,"dialog_icon"));
		// Icons of 10 characters or fewer are treated as absent. Exceptions from starting the load
		// are swallowed so the dialog still shows.
		if(!"".equals(b.icon)&&b.icon.length()>10){
			try {
				loadIconData(dialog_icon, b.icon);
			} catch (Exception e) {
			}
		}
		
		ImageButton ib_login = (ImageButton)dialog.findViewById(Utils.getfindId(act,"dialog_login"));
		ib_login.setOnClickListener(this);
		
		Button dialog_close = (Button)dialog.findViewById(Utils.getfindId(act,"dialog_close"));
		dialog_close.setOnClickListener(this);
		
		LinearLayout dialog_main = (LinearLayout)dialog.findViewById(Utils.getfindId(act,"dialog_main"));
		// A click on the main panel matches none of the named ids, so onClick reports it as a
		// panel touch.
		dialog_main.setOnClickListener(this);
		return dialog;
	}

	/**
	 * Same size as getPopDialog but shows the simage banner; a click on the image itself is
	 * reported as a panel touch.
	 */
	protected Dialog getPopDialogImg(Activity act, BPModel b) {
		dialog = new Dialog(ctx, Utils.getId(act, "style", "dialog"));
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				(int)(278*Configure.getSdensity(act)), (int)(220*Configure.getSdensity(act)));
		dialog.setContentView(View.inflate(ctx, Utils.getLayoutId(act, "base_pop_image"), null),rl);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		ImageView dialog_image = (ImageView)dialog.findViewById(Utils.getfindId(act,"dialog_image"));
		Button dialog_close = (Button)dialog.findViewById(Utils.getfindId(act,"dialog_close"));
		dialog_close.setOnClickListener(this);
		dialog_image.setOnClickListener(this);
		
		if(!"".equals(b.simage)&&b.simage.length()>10){
			try {
				loadIconData(dialog_image, b.simage);
			} catch (Exception e) {
			}
		}
		return dialog;
	}

	/**
	 * Full-screen variant sized by Configure's screen width and height that loads fimage. The
	 * image view gets no listener, only the close button and the main layout do.
	 */
	protected Dialog getPopFullImg(Activity act, BPModel b) {
		dialog = new Dialog(ctx, Utils.getId(act, "style", "dialog"));
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				(int)Configure.getSwidth(act), (int)Configure.getSheight(act));
		dialog.setContentView(View.inflate(ctx, Utils.getLayoutId(act, "base_pop_image"), null),rl);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		
		ImageView dialog_image = (ImageView)dialog.findViewById(Utils.getfindId(act,"dialog_image"));
		Button dialog_close = (Button)dialog.findViewById(Utils.getfindId(act,"dialog_close"));
		dialog_close.setOnClickListener(this);
		
		RelativeLayout dialog_main = (RelativeLayout)dialog.findViewById(Utils.getfindId(act,"dialog_main"));
		dialog_main.setOnClickListener(this);
		
		if(!"".equals(b.fimage)&&b.fimage.length()>10){
			try {
				loadIconData(dialog_image, b.fimage);
			} catch (Exception e) {
			}
		}
		return dialog;
	}
	
	
	/**
	 * 278 by 250 dp prompt showing the slogan; the upgrade button counts as a click and the
	 * keep-old button as a close.
	 */
	protected Dialog getPopUpgrade(Activity act, BPModel b) {
		dialog = new Dialog(ctx, Utils.getId(act, "style", "dialog"));
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				(int)(278*Configure.getSdensity(act)), (int)(250*Configure.getSdensity(act)));
		dialog.setContentView(View.inflate(ctx, Utils.getLayoutId(act, "base_upgrade"), null),rl);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		Button dialog_btn_old = (Button)dialog.findViewById(Utils.getfindId(act,"dialog_btn_old"));
		dialog_btn_old.setOnClickListener(this);
		
		Button dialog_btn_upgrade = (Button)dialog.findViewById(Utils.getfindId(act,"dialog_btn_upgrade"));
		dialog_btn_upgrade.setOnClickListener(this);
		
		TextView dialog_txt_upgrade = (TextView)dialog.findViewById(Utils.getfindId(act,"dialog_txt_upgrade"));
		dialog_txt_upgrade.setText(b.slogan);
		
		return dialog;
	}

	/**
	 * 278 by 350 dp dialog whose image comes from the model's url. It accepts a null model and
	 * then shows no image; its action button counts as a click.
	 */
	protected Dialog getPopWeChat(Activity act, WeModel b) {
		dialog = new Dialog(ctx, Utils.getId(act, "style", "dialog"));
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				(int)(278*Configure.getSdensity(act)), (int)(350*Configure.getSdensity(act)));
		dialog.setContentView(View.inflate(ctx, Utils.getLayoutId(act, "base_wechat"), null),rl);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		ImageView dialog_image = (ImageView)dialog.findViewById(Utils.getfindId(act,"dialog_image"));
		if(b != null && !"".equals(b.url) && b.url.length() > 10){
			try {
				loadIconData(dialog_image, b.url);
			} catch (Exception e) {
			}
		}
		
		Button dialog_close = (Button)dialog.findViewById(Utils.getfindId(act,"dialog_close"));
		dialog_close.setOnClickListener(this);
		
		Button dialog_btn_wechat = (Button)dialog.findViewById(Utils.getfindId(act,"dialog_btn_wechat"));
		dialog_btn_wechat.setOnClickListener(this);
		
		return dialog;
	}
	
	private PopDialogListener loginlistener;

	public void setOnPopDialogListener(PopDialogListener poplistener) {
		loginlistener = poplistener;
	
	}

	public void dialogClick() {
		if (loginlistener != null)
			loginlistener.dialogClick();
	}
	
	public void dialogClose() {
		if (loginlistener != null)
			loginlistener.dialogClose();
	}
	
	public void dialogTouchPanel() {
		if (loginlistener != null)
			loginlistener.dialogTouchPanel();
	}
	

	@Override
	public void onClick(View v) {
		int dialog_login = Utils.getfindId(ctx,"dialog_login");
		int dialog_close = Utils.getfindId(ctx, "dialog_close");
		int dialog_btn_upgrade = Utils.getfindId(ctx, "dialog_btn_upgrade");
		int dialog_btn_old = Utils.getfindId(ctx, "dialog_btn_old");
		int dialog_btn_wechat = Utils.getfindId(ctx, "dialog_btn_wechat");
		if(v.getId()==dialog_login||v.getId()==dialog_btn_upgrade||v.getId()==dialog_btn_wechat){
			dialogClick();
		}else if(v.getId()==dialog_close||v.getId()==dialog_btn_old){
			dialogClose();
		}else{
			dialogTouchPanel();
		}
	}
}
