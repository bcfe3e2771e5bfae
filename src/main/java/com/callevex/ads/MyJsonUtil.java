package com.callevex.ads;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class MyJsonUtil {
	/** The JSON keys are BPModel's field names; a missing key leaves "". */
	public static BPModel toBPModel(JSONObject j){
		BPModel b=new BPModel();
		b.url=j.optString("url");
		b.title=j.optString("title");
		b.slogan=j.optString("slogan");
		b.icon=j.optString("icon");
		b.packageName=j.optString("packageName");
		b.simage=j.optString("simage");
		b.fimage=j.optString("fimage");
		b.eimage=j.optString("eimage");
		b.point=j.optString("point");
		b.actionFmt=j.optString("actionFmt");
		return b;
	}
	/** A control answer as a map of strings (nested JSON kept as its text), so it can be serialized. */
	public static HashMap<String,Object> toMap(JSONObject j){
		HashMap<String,Object> m=new HashMap<String,Object>();
		for(Iterator<String> it=j.keys();it.hasNext();){
			String k=it.next();
			// Nested objects and arrays become their JSON text, which Configure parses again; a
			// JSON null becomes its text form.
			m.put(k,j.opt(k).toString());
		}
		return m;
	}
}
