/*
 * Shared instance that looks up the network ad ids stored by Configure.apply, keyed by PChannel
 * constants. Lookups go to SharePresferencesUtils through Configure.appCtx, so Configure.init must
 * have run first.
 */
package com.callevex.ads;

import com.callevex.util.Configure;
import com.callevex.util.PChannel;
import com.callevex.util.SharePresferencesUtils;

/** Ad ids of the networks, stored from the control answer's "ids" map; "" when unset. */
public class Security {
	private static final Security security=new Security();
	public static Security getInstance(){
		return security;
	}
	private String get(String key){
		// Unset keys give "".
		return SharePresferencesUtils.getValue(Configure.appCtx,key,"");
	}
	public String getApp_Sid(){return get(PChannel.S_BAIDU_ID);}
	public String getApp_Sec(){return get(PChannel.S_BAIDU_KEY);}
	public String getAdmobBannerId(){return get(PChannel.S_GOOGLE_BID);}
	public String getAdmobSpotId(){return get(PChannel.S_GOOGLE_SID);}
	public String getCB_Id(){return get(PChannel.S_CB_ID);}
	public String getCB_Signature(){return get(PChannel.S_CB_KEY);}
	public String getDJ_banner(){return get(PChannel.S_DJ_BANNER);}
	public String getJX_banner(){return get(PChannel.S_JUXIAO);}
	/**
	 * The juxiao spot id and the TM key are stored under the base key plus a suffix.
	 */
	public String getJX_spot(){return get(PChannel.S_JUXIAO+"_spot");}
	public String getSmartKey(){return get(PChannel.S_SMART_KEY);}
	public String getSmartSec(){return get(PChannel.S_SMART_AID);}
	public String getGdtAppId(){return get(PChannel.S_GDT_appid);}
	public String getGdtAId(){return get(PChannel.S_GDT);}
	public String getGdtAId_spot(){return get(PChannel.S_GDT_SPOT);}
	public String getYsouKey(){return get(PChannel.S_YSOU);}
	public String getJyKey(){return get(PChannel.S_JY);}
	public String getDaoyouKey(){return get(PChannel.S_DYD);}
	public String getDianjoyKey(){return get(PChannel.S_DIANLE);}
	public String getAppwallKey(){return get(PChannel.S_XAPS);}
	public String getTMAppId(){return get(PChannel.S_TM);}
	public String getTMAppKey(){return get(PChannel.S_TM+"_key");}
}
