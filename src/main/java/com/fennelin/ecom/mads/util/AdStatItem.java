/*
 * Holds the invoke, switch, show, fail and click counters for one id, type and publisher
 * combination, and turns them into JSON. The counters are AtomicIntegers, so increments from
 * several threads are not lost. The setters swap in a whole counter, which is how counts read back
 * from disk are restored. hasStats lets callers skip items whose counters are all zero.
 */
package com.fennelin.ecom.mads.util;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdStatItem {
	private int id;
	private int type;
	private AtomicInteger invokeCount=new AtomicInteger(0);
	private AtomicInteger switchCount=new AtomicInteger(0);
	private AtomicInteger showCount=new AtomicInteger(0);
	private AtomicInteger failCount=new AtomicInteger(0);
	private AtomicInteger clickCount=new AtomicInteger(0);
	private String publisherId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setInvokeCount(AtomicInteger invokeTimes) {
		this.invokeCount = invokeTimes;
	}
	public void setSwitchCount(AtomicInteger switchTimes) {
		this.switchCount = switchTimes;
	}
	public void setShowCount(AtomicInteger showTimes) {
		this.showCount = showTimes;
	}
	public void setFailCount(AtomicInteger failTimes) {
		this.failCount = failTimes;
	}
	public void setClickCount(AtomicInteger clickTimes) {
		this.clickCount = clickTimes;
	}

	/**
	 * Each increment returns the new value, e.g. 1 on the first call after a zero start.
	 */
	public int incrementInvokeCount(){
		return this.invokeCount.incrementAndGet();
	}
	public int incrementSwitchCount(){
		return this.switchCount.incrementAndGet();
	}
	public int incrementClickCount(){
		return this.clickCount.incrementAndGet();
	}
	public int incrementShowCount(){
		return this.showCount.incrementAndGet();
	}
	public int incrementFailCount(){
		return this.failCount.incrementAndGet();
	}

	/**
	 * These short keys must match the ones read back when restoring from file; renaming one breaks
	 * that round trip.
	 */
	public JSONObject toJson() throws JSONException{
		JSONObject json=new JSONObject();
		json.put("id", id);
		json.put("t", type);
		json.put("it", this.invokeCount.intValue());
		json.put("st", this.switchCount.intValue());
		json.put("ct", this.clickCount.intValue());
		json.put("ft", this.failCount.intValue());
		json.put("sht", this.showCount.intValue());
		json.put("publisher", publisherId);
		return json;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	/**
	 * False only when all five counters are zero, e.g. an item created by a lookup but never
	 * incremented.
	 */
	public boolean hasStats(){
		return this.clickCount.intValue() > 0 ||
			this.showCount.intValue() > 0 ||
			this.invokeCount.intValue() > 0 ||
			this.failCount.intValue() > 0 ||
			this.switchCount.intValue() > 0;
	}

}
