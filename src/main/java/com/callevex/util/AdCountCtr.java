/*
 * Plain holder of ad count limits with defaults 3, 3, 3 and 2.
 */
package com.callevex.util;

public class AdCountCtr {//广告次数控制参数
	public int ad_gamepause_ad=3;
	public int ad_gameresult_ad=3;
	public int ad_gamerate=3;
	public int ad_resume_ad=2;
}
