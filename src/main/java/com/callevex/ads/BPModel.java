package com.callevex.ads;

import java.io.Serializable;

/** One own ad. actionFmt takes two %s: the points, then the unit. */
public class BPModel implements Serializable {
	/**
	 * Fixed so ads serialized by one build still read back in another.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts as "" so checks like simage.length() > 10 never meet null.
	 */
	public String url="";
	public String title="";
	public String slogan="";
	public String icon="";
	public String packageName="";
	public String simage="";
	public String fimage="";
	public String eimage="";
	public String point="";
	public String actionFmt="";
}
