/*
 * HTTP GET helpers built on one private read, which appends params as a query and buffers the
 * whole body in memory. getControllParams and getAdData parse that body as UTF-8 JSON; save writes
 * it to a file.
 */
package com.callevex.net;

import com.callevex.ads.MyJsonUtil;
import com.callevex.util.Configure;
import com.callevex.util.IOUtils;
import com.callevex.util.NetWorkException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetApiAccessor {
	/** Login: GET the MY_SERVER_URL meta-data with params; the JSON answer as a map of strings. */
	public static Map<String,Object> getControllParams(Map<String,Object> params) throws NetWorkException, JSONException {
		// A missing meta-data entry gives "", so URL construction fails with an IOException, which
		// is wrapped in NetWorkException.
		String url=Configure.meta(Configure.appCtx,"MY_SERVER_URL");
		try{
			return MyJsonUtil.toMap(new JSONObject(new String(read(url,params),"UTF-8")));
		}catch(IOException e){
			throw new NetWorkException(url,e);
		}
	}
	/** The offer list at url ({"list":[...]}). */
	public static JSONObject getAdData(Map<String,Object> params,String url) throws IOException, JSONException {
		return new JSONObject(new String(read(url,params),"UTF-8"));
	}
	/** Downloads url into file. */
	public static void save(String url,File file) throws IOException {
		byte[] b=read(url,null);
		FileOutputStream out=new FileOutputStream(file);
		try{
			out.write(b);
		}finally{
			IOUtils.closeQuietly(out);
		}
	}
	private static byte[] read(String url,Map<String,Object> params) throws IOException {
		StringBuilder u=new StringBuilder(url);
		if(params!=null) for(Map.Entry<String,Object> e:params.entrySet())
			u.append(u.indexOf("?")<0?'?':'&').append(URLEncoder.encode(e.getKey(),"UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()),"UTF-8"));
		HttpURLConnection c=(HttpURLConnection)new URL(u.toString()).openConnection();
		// The timeouts are 10 s to connect and 20 s per read.
		c.setConnectTimeout(10000);
		c.setReadTimeout(20000);
		InputStream in=null;
		try{
			// An HTTP error status makes getInputStream throw an IOException.
			in=c.getInputStream();
			ByteArrayOutputStream o=new ByteArrayOutputStream();
			byte[] b=new byte[4096];
			// Reads until read returns -1.
			for(int n;(n=in.read(b))>0;) o.write(b,0,n);
			return o.toByteArray();
		}finally{
			IOUtils.closeQuietly(in);
			c.disconnect();
		}
	}
}
