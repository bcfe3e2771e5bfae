package com.fennelin.ecom.mads.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Images of the SDK: "assets/..." files of the app, and the browser buttons' embedded icons
 * (ICON_SIZE x ICON_SIZE ARGB pixels; plain one-colour placeholders).
 */
public class IconUtils {
	private static final int ICON_SIZE = 4;
	private static final int REGULAR = 0xFF808080, PRESS = 0xFF404040, DISABLED = 0xFFC0C0C0;

	public static final int[] BACK_REGULAR = icon(REGULAR), BACK_PRESS = icon(PRESS), BACK_DISABLED = icon(DISABLED);
	public static final int[] FORWARD_REGULAR = icon(REGULAR), FORWARD_PRESS = icon(PRESS), FORWARD_DISABLED = icon(DISABLED);
	public static final int[] REFRESH_REGULAR = icon(REGULAR), REFRESH_PRESS = icon(PRESS);
	public static final int[] OPEN_REGULAR = icon(REGULAR), OPEN_PRESS = icon(PRESS);
	public static final int[] EXIT_REGULAR = icon(REGULAR), EXIT_PRESS = icon(PRESS);
	public static final int[] STOP_REFRESH_REGULAR = icon(REGULAR), STOP_REFRESH_PRESS = icon(PRESS);

	private static int[] icon(int argb) {
		int[] pixels = new int[ICON_SIZE * ICON_SIZE];
		Arrays.fill(pixels, argb);
		return pixels;
	}

	/** path is "assets/<name>", read from the app's assets. */
	public static Bitmap getBitmapFromFile(String path) throws IOException {
		InputStream in = SDKUtils.getContext().getAssets().open(path.substring("assets/".length()));
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	public static Drawable getDrawableFromFile(String path) {
		try {
			return new BitmapDrawable(SDKUtils.getContext().getResources(), getBitmapFromFile(path));
		} catch (Exception e) {
			LogUtils.e("IconUtils", path, e);
			return null;
		}
	}

	public static Drawable getBitmapDrawableFromIcon(int[] icon) {
		return new BitmapDrawable(SDKUtils.getContext().getResources(), Bitmap.createBitmap(icon, ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888));
	}
}
