/*
 * Plain mutable bean with no validation. Numbers start at 0 and strings at null until a setter
 * runs, so a config parser must set every field it needs.
 */
package com.fennelin.ecom.mads;

/** One weighted network choice of the banner mediation config (id 1 own ads, 2 Baidu). */
public class AdRation {
	/**
	 * AdAdapter.create switches on this value: 1 and 2 pick an adapter, and any other value makes
	 * it throw IllegalArgumentException.
	 */
	private int id;
	private int weight;
	private String name;
	private String key;
	private String chargeId;
	private String publisherId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getChargeId() {
		return chargeId;
	}

	public void setChargeId(String chargeId) {
		this.chargeId = chargeId;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}
}
