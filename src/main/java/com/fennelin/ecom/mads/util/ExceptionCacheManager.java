/*
 * Keeps error reports on disk while offline and later uploads the saved file in one request.
 * saveErrorToLocal appends each report as one JSON line to a private file; it drops the file once
 * it passes 2 MB and skips the write when free space is too small. uploadCachedErrors posts that
 * file at most once every 30 minutes and deletes it on an HTTP 200 reply. A single eagerly created
 * instance is shared through getInstance.
 */
package com.fennelin.ecom.mads.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionCacheManager {
	private static ExceptionCacheManager instance = new ExceptionCacheManager();
	
	private ExceptionCacheManager(){		
	}
	
	public static ExceptionCacheManager getInstance(){
		return instance;
	}
	
	/**
	 * Updated only when a file exists to send, so a missing file does not start the 30-minute
	 * wait.
	 */
	private static long lastUploadTime = 0L;
	
	/**
	 * upload error message from local
	 */
	public void uploadCachedErrors(){
		long now = System.currentTimeMillis();
		// 30*60*1000 is 1,800,000 ms; since lastUploadTime starts at 0, the first call passes this
		// check.
		if(now - lastUploadTime >= 30*60*1000    // 30min
				&& SDKUtils.getContext() != null 
				&& SDKUtils.isOnline()){			
						File file = new File(SDKUtils.getContext().getDir("err", Context.MODE_PRIVATE),"errMsg.data");
						if(file.exists()){
							// The timestamp is set before the request, so after a failed upload
							// the next try also waits 30 minutes.
							lastUploadTime = now;
							FileEntity fe = new FileEntity(file,"application/octet-stream;charset=utf-8");  
							fe.setContentEncoding("UTF-8");  
				   			HttpClient client = HttpUtils.createHttpClient(120*1000, 120*1000);
				   			String url = "https://adm.example/uploadbugfile";
				   			HttpPost post = HttpUtils.createHttpPost(url);
				   			post.setEntity(fe);  
				   			try {
								// On any other status or an exception the file is kept, and its
								// lines are sent again next time.
								if (client.execute(post).getStatusLine().getStatusCode() == 200) {
									file.delete();
								}
				   			} catch (Exception e) {
								LogUtils.e("ExceptionCacheManager", "upload exception cache file error",e);
				   			}
						}
				
		}
	}
	
	/**
	 * save error message into local
	 * @param里面的数据结构：
	 * @stackTrace：上报的异常信息（栈信息）
	 * @ver：bugreport的版本，采用SDK版本
	 * @ua：ua
	 * @nett：联网方式
	 * @mid：devid
	 * @mob：手机号码
	 * @packageName:程序的包名
	 * @appVersion:版本号
	 * @appName:程序的名称
	 * @mmid/muid：publisherId 拆分出的两部分
	 * */
	@SuppressLint("NewApi")
	public void saveErrorToLocal(Map<String, String> data){
		if(SDKUtils.getContext() != null){
			JSONObject jsonObject = new JSONObject();
			// A key that cannot be stored is skipped; the rest of the report is still saved.
			for(Map.Entry<String, String> entry : data.entrySet()){
				try {
					jsonObject.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			LogUtils.e("ExceptionCacheManager", jsonObject.toString());
			BufferedWriter bw = null;
			try {
				File file = new File(SDKUtils.getContext().getDir("err", Context.MODE_PRIVATE), "errMsg.data");
				String string = jsonObject.toString();
				// Free space is checked only on API 9 and above; the report is dropped when the
				// free bytes are fewer than its encoded length.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {// SDK 9 以下不进行可用空间判断
					long usableSize = file.getParentFile().getUsableSpace();// 可用空间大小
					if (usableSize < string.getBytes().length) {// 不写入文件
						return;
					}
				}
				// Past 2 MB (2,097,152 bytes) the whole file is removed before appending, so the
				// older reports are lost and this one starts a fresh file.
				if (file.exists() && file.length() > 2 * 1024 * 1024) {// 如果文件大于2M则删除
					file.delete();
				}
		       bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
		       // A newline goes before every entry but the first, keeping one JSON object per
		       // line.
		       if(file.length() > 0){
		    	   bw.newLine();
		       }
		       bw.write(string);
		       bw.close();
			} catch (Exception e) {
				LogUtils.d("ExceptionCacheManager", "save local error message failed!");
			} finally {
				try {
					if (bw != null) {
						bw.close();
					}
				} catch (Exception e) {
					LogUtils.d("ExceptionCacheManager", "close local error file failed!");
				}
			}
		}
	}

}
