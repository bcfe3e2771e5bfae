// Stand-in for the SmartMAD ads SDK: request result codes (none are used).
package cn.smartmad.ads.android;

public enum SMRequestEventCode {
}
