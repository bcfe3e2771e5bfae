/*
 * Lays out a row of tap targets across a banner strip and routes taps on them. setData gives each
 * map key an index, adds one final placeholder slot and builds a hit rectangle per slot. onDraw
 * paints one of two bundled banner images. On touch release, a keyed slot goes to the CallBack or
 * opens MoreActivity with its Uri, and the last slot or a miss opens a random ad through MySDK.
 */
package com.callevex.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.callevex.log.MyLog;
import com.callevex.mylist.MoreActivity;
import com.callevex.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

// 图片播放器
public class MyAdView extends RelativeLayout{

	/**
	 * Slot size is 50 density-independent pixels, e.g. density 3 gives 150 px.
	 */
	public int imgHeight;
	public int imgWidth;

	// 游戏界面的宽度高度参数
	DisplayMetrics displaymetrics;
	int width;
	int height;

	Paint paint = new Paint();

	//資源圖片
	Bitmap[] mBmp;

	int sp = 0; //间距的像素
	int left; // 图片左边的像素
	int mg = 0; //距离上边的距离

	Rect[] rects = null;


	boolean isHide;


	@SuppressLint("UseSparseArrays")
	Map<Integer, Uri> maps = new HashMap<Integer,Uri>();

	@SuppressLint("UseSparseArrays")
	Map<Rect, Integer> maps2 = new HashMap<Rect,Integer>();

	public MyAdView(Context context) {
		super(context);
		init(context);
	}


	public MyAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	boolean isEnd = true;
	void init(Context context){

		displaymetrics = context.getApplicationContext().getResources().getDisplayMetrics();

		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;

		float desiMultiple = 0;
		if(width>height){
			desiMultiple = height/320f;
		}else{
			desiMultiple = width/320f;
		}


		// The screen-based multiple above is replaced by the display density, so only density
		// decides slot size.
		desiMultiple = displaymetrics.density;
		imgHeight =(int) (desiMultiple*50);
		imgWidth = (int) (desiMultiple*50);

		if(mBmp==null){
			setVisibility(View.GONE); 
		}

	}

	public void setData(Map<Uri, Bitmap> datas){
		if(datas.size()==0){
			setVisibility(View.GONE); 
			return;
		}
		setVisibility(View.VISIBLE); 
		MyLog.d("", ">>>>>>>>>>>>setData size:"+datas.size());
		Set<Entry<Uri,Bitmap>> sets = datas.entrySet();
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Iterator<Entry<Uri,Bitmap>> its = sets.iterator();
		// One slot per entry plus the trailing placeholder. Only the keys are kept, and slots 0
		// and 1 hold the two banner drawables rather than the passed bitmaps.
		mBmp = new Bitmap[datas.size()+1];
		int j =0;
		while(its.hasNext()){
			Entry<Uri,Bitmap> e = its.next();
			// Indices follow the map's iteration order, so which Uri a slot gets depends on that
			// order.
			maps.put(j,e.getKey());
			j++;
		}

		if(mBmp.length>=2){
			mBmp[0] = BitmapFactory.decodeResource(getResources(),Utils.getDrawableId(getContext(), "base_banner1"));
			mBmp[1] = BitmapFactory.decodeResource(getResources(),Utils.getDrawableId(getContext(), "base_banner2"));
		}else if(mBmp.length==1){
			mBmp[0] = BitmapFactory.decodeResource(getResources(),Utils.getDrawableId(getContext(), "base_banner2"));
		}

		//最後一個新增的圖
		maps.put(datas.size(), Uri.parse("xxx"));

		// Centers the row: screen 1080, 3 slots of 150 and sp 0 give left 315.
		left = width/2-(mBmp.length*imgWidth)/2-mBmp.length*sp/2;

		rects = new Rect[mBmp.length];

		for (int i = 0; i < mBmp.length; i++) {
			int l = left+i*imgWidth+(i+1)*sp;
			// The last rectangle runs to the screen's right edge, so with left 315 the rects span
			// 315-465, 465-615 and 615-1080.
			if(i==mBmp.length-1){
				rects[i] = new Rect(l, 0, width, imgHeight);
			}else{
				rects[i] = new Rect(l, 0, l+imgWidth, imgHeight);
			}
			maps2.put(rects[i], i);
		}

		// Requires the view to already have layout parameters. It is sized one slot high and full
		// screen width.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = imgHeight+mg;
		lp.width = width;
		setLayoutParams(lp);
	}





	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mBmp!=null){
			// Centers the banner horizontally, e.g. screen 1080, bitmap 540: w 540, x 270.
			int w = displaymetrics.widthPixels-mBmp[0].getWidth();
			// Picks bitmap 0 or 1 anew on each draw, so redraws may alternate banners.
			int v = new Random().nextInt(2);
			if(w>0){
				canvas.drawBitmap(mBmp[v], w*0.5f, 0, paint);
			}else{
				canvas.drawBitmap(mBmp[v], 0, 0, paint);
			}
		}
	}
	int getTouchId(int x ,int y){
		// Returns the first rectangle containing the point, or -1 when none does; with the rects
		// above, x 500 gives 1.
		int touchId = -1;
		for (Rect r : rects) {
			if(r.contains(x, y)){
				touchId = maps2.get(r);
				break;
			}
		}
		return touchId;
	}


	public CallBack getCallback() {
		return callback;
	}

	public void setCallback(CallBack callback) {
		this.callback = callback;
	}
	private CallBack callback;
	public interface CallBack{
		void onClick(Uri uri);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_UP){
			int id = getTouchId((int)event.getX(), (int)event.getY());
			Uri uri = maps.get(id);
			MyLog.d("", ">>>>>>>>>>>>>>>>"+id+"  length:"+mBmp.length+"  uri:"+uri);
			//最後一個圖是新增的圖
			if(id!= mBmp.length-1&&uri!=null){
				Intent intent = new Intent(getContext(), MoreActivity.class);
				intent.setData(maps.get(id));
				// 执行回调
				if(getCallback()!=null){
					callback.onClick(uri);
				}else{
					getContext().startActivity(intent);	
				}

			}else{
				// Requires the view's context to be an Activity.
				MySDK.getSDK().toRandomAdDetail((Activity) getContext());
			}
		}
		// Consuming every event, ACTION_DOWN included, is what makes the framework deliver the
		// later ACTION_UP.
		return true;
	}


	public void playAnim(){

	}

}
