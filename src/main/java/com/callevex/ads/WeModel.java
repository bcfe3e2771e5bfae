/*
 * Holds a single url, empty by default.
 */
package com.callevex.ads;

public class WeModel {
	public String url="";
}
