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
 * (ICON_SIZE x ICON_SIZE ARGB pixels; plain one-colour placeholders: a light colour of each
 * button's own, a deeper one when pressed, light grey when disabled; the buttons carry a word).
 */
public class IconUtils {
	/**
	 * Each icon array must hold ICON_SIZE*ICON_SIZE pixels, 16 here, or createBitmap rejects it.
	 */
	private static final int ICON_SIZE = 4;
	private static final int DISABLED = 0xFFD6D6D6;

	/**
	 * Each call fills a fresh array, but the fields are public, so writing into one changes that
	 * icon for every user.
	 */
	public static final int[] BACK_REGULAR = icon(0xFF90CAF9), BACK_PRESS = icon(0xFF42A5F5), BACK_DISABLED = icon(DISABLED);
	public static final int[] FORWARD_REGULAR = icon(0xFFA5D6A7), FORWARD_PRESS = icon(0xFF66BB6A), FORWARD_DISABLED = icon(DISABLED);
	public static final int[] REFRESH_REGULAR = icon(0xFFFFCC80), REFRESH_PRESS = icon(0xFFFFA726);
	public static final int[] OPEN_REGULAR = icon(0xFFCE93D8), OPEN_PRESS = icon(0xFFBA68C8);
	public static final int[] EXIT_REGULAR = icon(0xFFEF9A9A), EXIT_PRESS = icon(0xFFE57373);
	public static final int[] STOP_REFRESH_REGULAR = icon(0xFFFFF59D), STOP_REFRESH_PRESS = icon(0xFFFDD835);

	private static int[] icon(int argb) {
		int[] pixels = new int[ICON_SIZE * ICON_SIZE];
		Arrays.fill(pixels, argb);
		return pixels;
	}

	/** path is "assets/<name>", read from the app's assets. */
	public static Bitmap getBitmapFromFile(String path) throws IOException {
		// The first seven characters are cut even when the path does not start with "assets/".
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
			// Returns null when the asset is missing or no context is set, so callers must check.
			return null;
		}
	}

	public static Drawable getBitmapDrawableFromIcon(int[] icon) {
		return new BitmapDrawable(SDKUtils.getContext().getResources(), Bitmap.createBitmap(icon, ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888));
	}
}
