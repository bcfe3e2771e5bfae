/*
 * Holds the parameters of an ad request with defaults, and getRequestMap turns them into the
 * key/value map that is sent. String fields that StringUtils.isEmpty reports empty are left out.
 * appt is always included, ip falls back to the device's local address, and industry is sent only
 * when it is not -1. pd, pt and st have getters and setters but getRequestMap never adds them to
 * the map.
 */
package com.fennelin.ecom.mads;

import com.fennelin.ecom.mads.util.SDKUtils;
import com.fennelin.ecom.mads.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
	private String esid = "";
	private String appid = "";
	private int appType = 1;
	private String uid = "";

	private int pd = 31;
	private int pt = 1;
	private int st = 1;
	private String qry = "";
	private String cid = "";
	private String ip = "";
	private String mob = "";
	/**
	 * -1 means unset. Any other value, including 0, is sent.
	 */
	private int industry = -1;

	/**
	 * 请求参数
	 */
	public Map<String, String> getRequestMap() {
		// A new map is built on each call, so changing the returned map does not change this
		// request.
		final Map<String, String> requestMap = new HashMap<String, String>();
		if (!StringUtils.isEmpty(this.esid)) {
			requestMap.put("esid", this.esid);
		}
		if (!StringUtils.isEmpty(this.appid)) {
			requestMap.put("appid", this.appid);
		}
		// Included unconditionally, so an untouched request still sends appt=1.
		requestMap.put("appt", String.valueOf(this.appType));

		if (!StringUtils.isEmpty(this.uid)) {
			requestMap.put("uid", this.uid);
		}
		if (!StringUtils.isEmpty(this.qry)) {
			requestMap.put("qry", this.qry);
		}
		if (!StringUtils.isEmpty(this.cid)) {
			requestMap.put("cid", this.cid);
		}
		// An explicitly set ip wins. Otherwise the local address is looked up on every call, and
		// if that returns null the ip key is left out.
		if (!StringUtils.isEmpty(this.ip)) {
			requestMap.put("ip", this.ip);
		} else {
			final String ip = SDKUtils.getLocalIpAddress();
			if (ip != null)
				requestMap.put("ip", ip);
		}
		if (!StringUtils.isEmpty(this.mob)) {
			requestMap.put("mob", this.mob);
		}
		// For example, setIndustry(0) sends industry=0, while the default -1 sends nothing.
		if (-1 != this.industry)
			requestMap.put("industry", String.valueOf(this.industry));
		return requestMap;
	}

	public AdRequest() {
		super();
	}

	public String getEsid() {
		return esid;
	}

	public void setEsid(String esid) {
		this.esid = esid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getPd() {
		return pd;
	}

	public void setPd(int pd) {
		this.pd = pd;
	}

	public int getPt() {
		return pt;
	}

	public void setPt(int pt) {
		this.pt = pt;
	}

	public int getSt() {
		return st;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public String getQry() {
		return qry;
	}

	public void setQry(String qry) {
		this.qry = qry;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMob() {
		return mob;
	}

	public void setMob(String mob) {
		this.mob = mob;
	}

	public int getIndustry() {
		return industry;
	}

	public void setIndustry(int industry) {
		this.industry = industry;
	}
}
