// Stand-in for the GDT (Tencent) ads SDK: an ad request.
package com.qq.e.ads;

public class AdRequest {
	public void setRefresh(int seconds) {
	}
}
