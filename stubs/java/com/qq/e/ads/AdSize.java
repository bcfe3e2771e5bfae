// Stand-in for the GDT (Tencent) ads SDK: banner sizes.
package com.qq.e.ads;

public enum AdSize {
	BANNER
}
