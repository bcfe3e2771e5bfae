/*
 * Chooses a banner ad network for a requested ADapter value and returns its IBAds adapter. Each
 * case uses Utils.cClass to check that the network's classes are present. When they are not,
 * control falls through to the next case, so the networks form a fixed priority chain. The chain
 * ends at the in-house ProcduceAd_myad, which needs no check. The chosen factory is kept in the
 * static afactory field, and each call overwrites it.
 */
package com.callevex.b;

import android.content.Context;

import com.callevex.log.MyLog;
import com.callevex.util.ADapter;
import com.callevex.util.Utils;

public abstract class AdFactory {
	
	static AdFactory afactory = null;
	
	/**
	 * Each concrete factory supplies the IBAds adapter that get returns.
	 */
	abstract IBAds getAdapter();
	
	public static IBAds get(ADapter ad,Context ctx){
		
		MyLog.d("MyBanner",">>>>>>>>>>>>>>invalidate>>>>  ad:"+ad);
		// When a network's classes are missing, fall through to the next network in the chain.
		switch (ad) {
		case admob:
			if(Utils.cClass(Utils.C_BANNER_ADMOB) && Utils.cClass(Utils.L_BANNER_ADMOB)){
				afactory = new ProcduceAd_google(ctx,false);
				// A constructor never yields null, so this break is taken whenever both class
				// checks above pass.
				if(afactory != null){
					break;
				}
			}
		case admob_single:
			if(Utils.cClass(Utils.C_BANNER_ADMOB) && Utils.cClass(Utils.L_BANNER_ADMOB_SINGLE)){
				afactory = new ProcduceAd_google(ctx,true);
				if(afactory != null){
					break;
				}
			}
		case adchina:
			if(Utils.cClass(Utils.C_BANNER_ADCHINA) && Utils.cClass(Utils.L_BANNER_ADCHINA)){
				afactory = new ProcduceAd_Adchina();
				break;
			}
		// Example: for ad == bd with the Baidu classes absent, control runs on through smart, xaps
		// and the later cases until a present network or myad is reached.
		case bd:
			if(Utils.cClass(Utils.C_BANNER_BD) && Utils.cClass(Utils.L_BANNER_BD)){
				afactory = new ProcduceAd_bd(ctx);
				if(afactory != null){
					break;
				}
			}
		case smart:
			if(Utils.cClass(Utils.C_BANNER_SMART) && Utils.cClass(Utils.L_BANNER_SMART)){
    			afactory = new ProcduceAd_Smart();
    			break;
    		}
		case xaps:
			// xaps accepts either of two offer classes, plus the banner class.
			if((Utils.cClass("cn.x.ly.AppConnect")||
					Utils.cClass(Utils.C_OFFER_XAPS2))
					&&Utils.cClass(Utils.L_BANNER_XAPS)){
				afactory = new ProcduceAd_xaps();
				break;
			}
		case ysou:
			if(Utils.cClass(Utils.C_BANNER_YSOU) && Utils.cClass(Utils.L_BANNER_YSOU)){
				afactory = new ProcduceAd_Ys();
				break;
			}
		case dj360:
			if(Utils.cClass(Utils.C_BANNER_DJ360) && Utils.cClass(Utils.L_BANNER_DJ360)){
				afactory = new ProcduceAd_360();
				break;
			}
		case juxiao:
			if(Utils.cClass(Utils.C_BANNER_JX360) && Utils.cClass(Utils.L_BANNER_JX360)){
				afactory = new ProcduceAd_Juxiao();
				break;
			}
		case gdt:
			if(Utils.cClass(Utils.C_BANNER_GDT) && Utils.cClass(Utils.L_BANNER_GDT)){
				afactory = new ProcduceAd_Gdt();
				break;
			}
		case myad:
			afactory = new ProcduceAd_myad();
			break;
		// Any value without its own case gets the same in-house factory as myad.
		default:
			afactory = new ProcduceAd_myad();	
			break;
		}
		return afactory.getAdapter();
	}

}
