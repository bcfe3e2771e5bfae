// Stand-in for the Baidu Mobads SDK: targeting settings (accepted and ignored).
package com.baidu.mobads;

import java.util.Calendar;

public final class AdSettings {
	public enum Sex {
		MALE, FEMALE
	}

	public static void setKey(String[] keys) {
	}

	public static void setBirthday(Calendar birthday) {
	}

	public static void setCity(String city) {
	}

	public static void setHob(String[] hobbies) {
	}

	public static void setSex(Sex sex) {
	}

	public static void setZip(String zip) {
	}
}
