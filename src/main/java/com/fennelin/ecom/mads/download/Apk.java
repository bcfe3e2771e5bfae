/*
 * Describes a downloadable APK by its URL, with a file name taken from the URL's last path
 * segment. Equality and hashing use only the URL, so two instances for the same address count as
 * one.
 */
package com.fennelin.ecom.mads.download;

import java.io.Serializable;

public class Apk implements Serializable {
	private String name;
	private String url;

	public static Apk build(String url) {
		Apk apk = new Apk();
		// With no slash in the URL, lastIndexOf gives -1, so the whole URL becomes the name.
		apk.name = url.substring(url.lastIndexOf("/") + 1);
		apk.url = url;
		return apk;
	}

	public String getName() {
		return name.endsWith(".apk") ? name : name + ".apk";
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Apk other = (Apk) obj;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}
}
