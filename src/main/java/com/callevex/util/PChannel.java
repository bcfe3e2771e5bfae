/*
 * Enumerates point channels and holds string keys for channel and ad settings; the get overloads
 * convert between constants, ordinals and keys.
 */
package com.callevex.util;

public enum PChannel {
	POINT_CHANNEL_XAPS,POINT_CHANNEL_TM,POINT_CHANNEL_ADER,POINT_CHANNEL_DATOUNIAO,
	POINT_CHANNEL_DIANLE,POINT_CHANNEL_DOU,POINT_CHANNEL_APPJOY,POINT_CHANNEL_DIANJIN,
	POINT_CHANNEL_MUMAYI,POINT_CHANNEL_TAPJOY,POINT_CHANNEL_MYOFFER,POINT_CHANNEL_ADUU;
	/**
	 * These keys are public, static and not final, so any code can reassign them, and ADapter
	 * copies some of them when it initializes.
	 */
	public static String S_ADCHINA="adchina";
	public static String S_ADCHINA_FULL="adchina_full";
	public static String S_ADCHINA_SPOT="adchina_spot";
	/**
	 * The key is built at class load by removing underscores from its literal.
	 */
	public static String S_XAPS="wa_ps".replaceAll("_", "");
	public static String S_DIANLE="dianle";
	public static String S_DOU="dou";
	public static String S_TM="tm";
	public static String S_MY="my";
	public static String S_MY_FULL="my_full";
	public static String S_JY="jy";
	public static String S_DYD="dyd";
	public static String S_JUXIAO="juxiao";
	public static String S_ZM="zm";
	public static String S_COCOA="cocoa";
	public static String S_CB="cb";
	public static String S_BAIDU_ID="sid";
	public static String S_BAIDU_KEY="sec";
	public static String S_DJ_BANNER="dj_banner";
	public static String S_DJ_SPOT="dj_spot";
	public static String S_OTO_KEY="oto_key";
	public static String S_OTO="oto";
	public static String S_OTO_FULL="oto_full";
	public static String S_CB_ID="cb_id";
	public static String S_CB_KEY="cb_signature";
	public static String S_SMART="smart";
	public static String S_SMART_KEY="smart";
	public static String S_SMART_AID="smart_aid";
	public static String S_GOOGLE_SID="google";
	public static String S_GOOGLE_BID="google_single";
	public static String S_INMOB="inmob";
	public static String S_GM="gm";
	public static String S_DJ360="dj360";
	public static String S_YSOU="ysou";
	public static String S_BAIDU="baidu";
	public static String S_GDT="gdt";
	public static String S_GDT_SPOT="gdt_spot";
	public static String S_GDT_appid="gdt_appid";
	public static PChannel get(int index){
		return values()[index];
	}
	/**
	 * Only four channels have their own key; every other channel, including POINT_CHANNEL_MYOFFER,
	 * maps to S_MY, and a null argument makes the switch throw NullPointerException.
	 */
	public static String  get(PChannel channel){
		String title=S_MY;
		switch(channel){
			case POINT_CHANNEL_XAPS:
				title=S_XAPS;
				break;
			case POINT_CHANNEL_TM:
				title=S_TM;
				break;
			case POINT_CHANNEL_DIANLE:
				title=S_DIANLE;
				break;
			case POINT_CHANNEL_DOU:
				title=S_DOU;
				break;
			default:
				break;
		}
		return title;
		
	}
	/**
	 * Works in reverse with case-sensitive equals, and "my" is not matched, so a round trip such
	 * as POINT_CHANNEL_TAPJOY to "my" and back yields POINT_CHANNEL_MYOFFER; null yields it too.
	 */
	public static PChannel get(String value){
		PChannel channel=POINT_CHANNEL_MYOFFER;
		if(S_XAPS.equals(value)) channel=POINT_CHANNEL_XAPS;
		else if(S_DIANLE.equals(value)) channel=POINT_CHANNEL_DIANLE;
		else if(S_DOU.equals(value)) channel=POINT_CHANNEL_DOU;
		else if(S_TM.equals(value)) channel=POINT_CHANNEL_TM;
		return channel;	
	}
}
