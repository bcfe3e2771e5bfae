package com.callevex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {
	private static ImageUtils utils=new ImageUtils();
	public static ImageUtils getInstance(Context ctx){
		return utils;
	}
	/** Decodes the file sampled down near width x height, then scales it to that size; null if unreadable. */
	public Bitmap loadPhotoFromSD(String path,int width,int height,boolean b1,boolean b2){
		BitmapFactory.Options o=new BitmapFactory.Options();
		o.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(path,o);
		// The sample size is the smaller of the two ratios, floored at 1. For example, a 1000x800
		// file asked for at 96x96 gives min(10,8)=8.
		if(width>0&&height>0) o.inSampleSize=Math.max(1,Math.min(o.outWidth/width,o.outHeight/height));
		o.inJustDecodeBounds=false;
		Bitmap bm=BitmapFactory.decodeFile(path,o);
		// A zero or negative size skips both sampling and scaling, and the full decode is
		// returned.
		return bm==null||width<=0||height<=0?bm:Bitmap.createScaledBitmap(bm,width,height,true);
	}
	/** A small bitmap for a notification's RemoteViews. */
	public Bitmap loadIcon(String path){
		return loadPhotoFromSD(path,96,96,true,true);
	}
}
