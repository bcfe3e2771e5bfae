/*
 * Counts ad events in memory, keyed by id, type and publisher, saves them to a private file and
 * uploads them on a timer. The record methods find or create an AdStatItem and bump one counter.
 * start launches one background thread that first reloads saved counts. Then, every five minutes
 * while online, it posts the non-empty items and, on success, empties the map and deletes the
 * file. Every access to the map goes through a synchronized static method, so they all share the
 * class lock.
 */
package com.fennelin.ecom.mads.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计的工具类
 *
 */
public class AdStatsManager {

	/**
	 * Never reset, so once start has run the upload thread lives for the whole process.
	 */
	private static boolean started = false;

	// key: id_type_publisherId
	private static Map<String,AdStatItem> statItems = new HashMap<String,AdStatItem>();

	/**
	 * 统计
	 * 开始调用，定时发送给统计接口
	 */
	public static void start(){
		// Check and set happen together under the lock, so two concurrent callers cannot both get
		// past and start two threads.
		synchronized(AdStatsManager.class){
			if(started){
				return;
			}
			AdStatsManager.started = true;
		}

		// 启动thread发送统计数据
		new Thread(){
			@Override
			public void run(){
				// 恢复数据
				loadFromFile();
				// 每五分钟发送一次数据
				while(true){
					try{
						// 联网的状态发送统计数据
						if(SDKUtils.isOnline()){
							// Data is cleared only after a successful post; after a failed post
							// the counts stay in memory and go out, with any new increments, on a
							// later pass.
							boolean succ = uploadStats();
							// 成功后清除内存和本地数据
							if(succ){
								clearAll();
								deleteStatsFile();
							}
						}
						// The wait is 5 * 60 * 1000 = 300000 ms; a caught exception is reported
						// and the loop goes on to its next pass.
						Thread.sleep(5 * 60 * 1000L);
					}
					catch(Exception e){
						ExceptionTracker.getInstance().reportException(e);
					}
				}
			}
		}.start();
	}

	/**
	 * 向服务端发送统计数据，返回是否成功
	 */
	private static boolean uploadStats(){
		// Stays false when there is nothing to send, when JSON building fails or when the post
		// throws, so the caller keeps the data.
		boolean result = false;
		try{
			// 发送统计数据给服务端
			JSONArray array = buildStatsArray();
			if(array != null && array.length() > 0){
				JSONObject json = new JSONObject();
				json.put("an", SDKUtils.getAppName());
				json.put("os", 1);
				json.put("av", SDKUtils.getAppVersion());
				json.put("pn", SDKUtils.getPackageName());
				json.put("mid", SDKUtils.getDeviceId());
				json.put("ver", "1.6.4.1");
				// The user agent is fetched in its own try, so a failure there only drops the ua
				// field and the upload still goes ahead.
				try{
					String ua=SDKUtils.getUserAgent();
					json.put("ua", ua);
				}
				catch(Throwable tx){
					ExceptionTracker.getInstance().reportException(tx);
				}
				// 将统计数据加入
				json.put("std", array);

				// The whole payload is passed as a single parameter named data that holds the JSON
				// text.
				Map<String,String>  params=new HashMap<String,String>();
				params.put("data", json.toString());

				String statsUrl = "https://adm.example/st";
				try{
					result = HttpUtils.post(statsUrl,params);
				}
				catch(Exception e){
					ExceptionTracker.getInstance().reportException(e);
				}
			}
		}
		catch (JSONException e) {
			ExceptionTracker.getInstance().reportException(e);
		}
		return result;
	}

	/**
	 * 如果找不到key就创建一个对象
	 */
	private synchronized static AdStatItem getOrCreateItem(int id, int type, String publisherId){
		// Key shape id_type_publisherId, e.g. id 3, type 1, publisher a_b gives 3_1_a_b; a null
		// publisher becomes the text null in the key.
		String key = id + "_" + type + "_" + publisherId;
		AdStatItem sd=statItems.get(key);

		if(sd == null){
			sd = new AdStatItem();
			sd.setId(id);
			sd.setType(type);
			sd.setPublisherId(publisherId);
			statItems.put(key, sd);
		}
		return sd;
	}

	/**
	 * 将统计数据存到本地文件
	 */
	@SuppressWarnings("resource")
	public static void saveToFile(){
		// Does nothing without a context. The file is overwritten, not appended, with one JSON
		// array on a single line, which is what loadFromFile reads with one readLine.
		if(SDKUtils.getContext() != null){
			OutputStream os = null;
			try{
				JSONArray array = buildStatsArray();
				// When no item has counts, an existing file is left as it was rather than emptied.
				if(array != null && array.length() > 0){
					File file = new File(SDKUtils.getContext().getDir("st", Context.MODE_PRIVATE),"st.data");
					os = new FileOutputStream(file);
					os.write(array.toString().getBytes());
				}
			}
			catch(Exception e){
				ExceptionTracker.getInstance().reportException(e);
			}
			finally{
				if(os != null){
					try{
						os.close();
					}
					catch(Exception e){
						ExceptionTracker.getInstance().reportException(e);
					}
					
				}
			}
		}
	}

	/**
	 * 将本地文件中的数据读回到内存
	 */
	private synchronized static void loadFromFile(){
		if(SDKUtils.getContext() != null){
			File file = new File(SDKUtils.getContext().getDir("st",Context.MODE_PRIVATE),"st.data");
			if(file.exists()){
				BufferedReader br = null;
				try{
					 // Only the first line is read, matching the single-line array that saveToFile
					 // writes.
					 br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
					String dataStr = br.readLine();
					if(dataStr != null && !"".equals(dataStr)){
						JSONArray json = new JSONArray(dataStr);
						int length = json.length();
						if(length > 0){
							for(int i =0; i< length; i++){
								JSONObject obj = json.getJSONObject(i);
								if(obj != null){
									AdStatItem sd = new AdStatItem();
									sd.setId( obj.getInt("id"));
									sd.setInvokeCount( new AtomicInteger( obj.getInt("it")));
									sd.setType( obj.getInt("t"));
									sd.setClickCount( new AtomicInteger( obj.getInt("ct")));
									sd.setFailCount( new AtomicInteger( obj.getInt("ft")));
									sd.setShowCount( new AtomicInteger( obj.getInt("sht")));
									sd.setSwitchCount( new AtomicInteger( obj.getInt("st")));
									sd.setPublisherId(obj.getString("publisher"));
									// Uses the same key shape as getOrCreateItem; a restored item
									// replaces any entry already stored under that key.
									statItems.put(sd.getId()+"_"+sd.getType()+"_"+sd.getPublisherId(), sd);
								}
							}
						}
					}
				}
				catch(Exception e){
					// A parse error, such as a missing key, stops the loop, but items already put
					// stay in the map.
					ExceptionTracker.getInstance().reportException(e);
				}
				finally{
					try {
						if(br != null) {
							br.close();
							br = null;
						}
					} catch (IOException e) {
						ExceptionTracker.getInstance().reportException(e);
					}
				}
			}
		}
	}

	/**
	 * 向服务端发送成功后删除本地文件
	 */
	private static void deleteStatsFile(){
		if(SDKUtils.getContext() != null){
			File file = new File(SDKUtils.getContext().getDir("st",Context.MODE_PRIVATE),"st.data");
			if(file.exists()){
				file.delete();
			}
		}
	}

	/**
	 * 统计发送成功后清除内存数据
	 */
	private synchronized static void clearAll(){
		// A fresh empty map takes the place of the old one under the class lock.
		statItems = new HashMap<String,AdStatItem>();
	}

	/**
	 * 将所有有统计数据的项格式化成json数组，没有数据时返回null
	 * @throws JSONException
	 */
	private synchronized static JSONArray buildStatsArray() throws JSONException{
		// An item whose counters are all zero is skipped, e.g. a map holding only such items
		// yields an empty array that becomes null.
		JSONArray result = null;
		if(statItems.size() !=0 ){
			result = new JSONArray();
			for(AdStatItem sd : statItems.values()){
				if(sd != null){
					// 将数据设置到json中
					if(sd.hasStats()){
						result.put(sd.toJson());
					}
				}
			}
			if(result.length() == 0){
				result = null;
			}
		}
		return result;
	}

	/**
	 * 调用切换接口
	 */
	public synchronized static void recordSwitch(int id,int type, String publisherId){
		// Synchronized on the class like getOrCreateItem, so the lookup or create and the
		// increment run together with respect to other record calls and to buildStatsArray.
		AdStatItem sd = getOrCreateItem(id, type, publisherId);
		sd.incrementSwitchCount();
	}

	/**
	 * 内容点击
	 */
	public synchronized static void recordClick(int id, int type, String publisherId){
		AdStatItem sd=getOrCreateItem(id, type, publisherId);
		sd.incrementClickCount();
	}

	/**
	 * 失败计数
	 * @param id
	 * @param type
	 */
	public synchronized static void recordFail(int id, int type, String publisherId){
		AdStatItem sd=getOrCreateItem(id, type, publisherId);
		sd.incrementFailCount();
	}

	/**
	 * 在显示内容时调用
	 */
	public synchronized static void recordShow(int id, int type, String publisherId){
		AdStatItem sd=getOrCreateItem(id, type, publisherId);
		sd.incrementShowCount();
	}

	/**
	 * 每次调用的时候
	 */
	public synchronized static void recordInvoke(int id, int type, String publisherId){
		AdStatItem sd=getOrCreateItem(id, type, publisherId);
		sd.incrementInvokeCount();
	}
}
