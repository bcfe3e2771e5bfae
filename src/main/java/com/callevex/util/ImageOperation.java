package com.callevex.util;

import android.content.Context;

import com.callevex.log.MyLog;
import com.callevex.net.NetApiAccessor;

import java.io.File;

public class ImageOperation {
	/**
	 * Saves imageUrl as dirPath + its last path segment. Returns false once the file is in place,
	 * true when the download failed.
	 */
	public static boolean loadImageFromURLSource(Context ctx,String imageUrl,String dirPath){
		try{
			// dirPath must end with a separator. The name is what follows the last slash, or the
			// whole URL when it has none.
			NetApiAccessor.save(imageUrl,new File(dirPath+imageUrl.substring(imageUrl.lastIndexOf("/")+1)));
			return false;
		}catch(Exception e){
			MyLog.d("ImageOperation","load fail:"+imageUrl,e);
			return true;
		}
	}
}
