/*
 * Process-wide duration setting, default 5, kept volatile so other threads see updates.
 */
package com.fennelin.ecom.mads;

public class DurationConfig {
	public static class Duration {
		private volatile static int duration = 5;

		public static int getDuration() {
			return duration;
		}

		public static void setDuration(int duration) {
			Duration.duration = duration;
		}
	}
}
