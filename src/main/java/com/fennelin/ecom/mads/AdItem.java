/*
 * Plain data holder for one ad entry: a numeric id, separate full-screen and half-screen weights,
 * a key, a charge id and the publisher id. The fields start at zero or null and change only
 * through the setters, which store values as given with no checks.
 */
package com.fennelin.ecom.mads;

public class AdItem {

	private int id;
	private int fullScreenWeight;
	private int halfScreenWeight;
	private String key;
	private String chargeId;
	
	private String publisherId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHalfScreenWeight() {
		return halfScreenWeight;
	}

	public void setFullScreenWeight(int fullScreenWeight) {
		this.fullScreenWeight = fullScreenWeight;
	}

	public void setHalfScreenWeight(int halfScreenWeight) {
		this.halfScreenWeight = halfScreenWeight;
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
