// Stand-in for the Baidu Mobads SDK: interstitial kinds.
package com.baidu.mobads;

public enum AdSize {
	VideoSwitch
}
