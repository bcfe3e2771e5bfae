/*
 * Builds and creates per-package folders under external storage. Creation is done under a shared
 * lock, so concurrent callers do not race on it.
 */
package com.fennelin.ecom.mads.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {
	public static final Object[] lock = new Object[0];
	
	public static File getDownloadDir(String packageName) {
		return ensureDir(packageName, "/downloads/");
	}
	
	/**
	 * For package p and suffix /downloads/, the path is external storage plus
	 * /Android/data/p/downloads/. Failures are logged and reported, but the File is still
	 * returned.
	 */
	private static File ensureDir(String packageName, String suffixType) {
		File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
				+ packageName + suffixType);
		synchronized (lock) {
			try {
				file.mkdirs();
				file.createNewFile();
			} catch (IOException e) {
				LogUtils.e("FileUtils", "Error creating file", e);
				ExceptionTracker.getInstance().reportException(e);
			}
		}
		return file;
	}
	
}
