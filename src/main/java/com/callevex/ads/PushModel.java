/*
 * Push schedule settings: first delay and repeat interval in minutes, plus a debug flag.
 */
package com.callevex.ads;

public class PushModel {
	public int delayMinutes = 30;
	public int intervalMinutes = 720;///12hour
	public int debug = 0;
}
