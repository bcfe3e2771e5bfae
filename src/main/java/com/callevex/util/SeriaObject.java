/*
 * Saves and loads objects with Java serialization to files, logging failures instead of throwing
 * them. Reads pass every class descriptor through isAllowedClass, so only classes under java.lang,
 * java.util and com.callevex can be read back, along with arrays of them or of primitives. Static
 * helpers pair a save and a read for login settings, ad data and ad ids, using paths from Utils.
 */
package com.callevex.util;

import com.callevex.ads.BPModel;
import com.callevex.log.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;
import java.util.Map;

public class SeriaObject {	//对象的序列化和反序列化
	private static final String TAG="SeriaObject";
	public void seriaObj(String path,Object v){//序列化
		// A null path falls back to a relative file name; parent directories are created from the
		// text before the last slash.
		if(path==null) path="default.xml";
		MyLog.d(TAG, "正在序列化文件:"+path);
		ObjectOutputStream objOut=null;
		FileOutputStream fileOut=null;
		try{
			String p = path.substring(0,path.lastIndexOf("/")+1) ;						
			File f=new File(p);
			if(!f.exists()){
				f.mkdirs();
			}

			fileOut=new FileOutputStream(path);
			objOut=new ObjectOutputStream(fileOut);
			objOut.writeObject(v);
		}catch (Exception e) {
			MyLog.d("", "序列化异常,文件路径:"+path,e);
		}finally{
			IOUtils.closeQuietly(objOut);
			IOUtils.closeQuietly(fileOut);
		}
	}
	public Object unSeriaObj(String path) {//反序列化,出错时返回null
		if(path==null) path="default.xml";
		MyLog.d(TAG, "正在反序列化文件:"+path);
		Object obj=null;
		FileInputStream fileIn=null;
		ObjectInputStream objIn=null;
		try{
			fileIn=new FileInputStream(path);
			objIn=new ObjectInputStream(fileIn){
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Every class descriptor read from the stream is checked before loading; a
					// rejected name aborts the read, and unSeriaObj returns null.
					if(!isAllowedClass(desc.getName())){
						throw new InvalidClassException(desc.getName(), "class not allowed");
					}
					return super.resolveClass(desc);
				}
			};
			obj=objIn.readObject();
			MyLog.d(TAG, "反序列化数据:"+obj);
		} catch (Exception e) {
			MyLog.d("", "反序列化异常,文件路径:"+path,e);
		}finally{
			IOUtils.closeQuietly(objIn);
			IOUtils.closeQuietly(fileIn);
		}
		return obj;
	}
	
	/**
	 * Array names are unwrapped first: "[I" has one char after the brackets and passes,
	 * "[[Ljava.lang.String;" reduces to java.lang.String and passes, and any other array form is
	 * rejected.
	 */
	private static boolean isAllowedClass(String name){
		if(name==null) return false;
		int i=0;
		while(i<name.length() && name.charAt(i)=='[') i++;
		if(i>0){
			if(i==name.length()-1) return true;
			if(name.charAt(i)=='L' && name.endsWith(";")) name=name.substring(i+1,name.length()-1);
			else return false;
		}
		return name.startsWith("java.lang.") || name.startsWith("java.util.") || name.startsWith("com.callevex.");
	}
	
	public static void saveLoginConfig(Map<String,Object> datas){
		SeriaObject so=new SeriaObject();
		MyLog.d(TAG, "login:"+datas);
		so.seriaObj(Utils.FILE_SETTING_OBJ, datas);
	}
	@SuppressWarnings("rawtypes")
	public static void saveUmConfig(Map datas){
		SeriaObject so=new SeriaObject();
		MyLog.d(TAG, "login um:"+datas);
		so.seriaObj(Utils.FILE_SETTING_OBJ, datas);
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String,Object> readLoginConfig(){
		SeriaObject so=new SeriaObject();
		return (Map<String,Object>)so.unSeriaObj(Utils.FILE_SETTING_OBJ);
	}
	
	
	public static void saveAdData(List<BPModel> datas){
		SeriaObject so=new SeriaObject();
		MyLog.d(TAG, ">>>>>>>seq myaddata:"+datas);
		so.seriaObj(Utils.FILE_ADDATA_OBJ, datas);
	}
	@SuppressWarnings("unchecked")
	public static List<BPModel> readAdData(){
		SeriaObject so=new SeriaObject();
		return (List<BPModel>)so.unSeriaObj(Utils.FILE_ADDATA_OBJ);
	}
	
	public static void saveIdData(Map<String,String> datas){
		SeriaObject so=new SeriaObject();
		MyLog.d(TAG, ">>>>>seq ad id:"+datas);
		so.seriaObj(Utils.getIDStoragePath(), datas);
	}
	@SuppressWarnings("unchecked")
	public static Map<String,String> readIdData(){
		SeriaObject so=new SeriaObject();
		return (Map<String,String>)so.unSeriaObj(Utils.getIDStoragePath());
	}
}
