/*
 * Lists ad network keys and maps them to enum constants, either by ordinal or by case-insensitive
 * name, falling back to myad.
 */
package com.callevex.util;

public enum ADapter {
	admob_single,admob,inmob,xaps,ysou,dj360,juxiao,gdt,myad,gm,ader,bd,smart,adchina,zm,jy,dyd,cb,cocoa,google,p_dian,p_dyd,p_mypush;
	/**
	 * Several B_ keys copy PChannel's non-final static strings when this enum initializes, so
	 * later changes to those PChannel fields are not seen here.
	 */
	static final String B_ADMOB_SINGLE="admob_single";
	static final String B_ADMOB="admob";
	public static final String B_MYAD="myad";
	static final String B_SMART=PChannel.S_SMART;
	static final String B_YSOU=PChannel.S_YSOU;
	static final String B_GDT=PChannel.S_GDT;
	static final String B_GM=PChannel.S_GM;
	public static final String B_DJ360=PChannel.S_DJ360;
	public static final String B_JX360=PChannel.S_JUXIAO;
	static final String B_BD="b_aidu".replaceAll("_", "");
	public static final String B_ADCHINA=PChannel.S_ADCHINA;
	static final String B_XAPS=PChannel.S_XAPS;
	/**
	 * The index is the ordinal, so reordering or inserting constants changes which network an
	 * existing index selects; an out-of-range index throws.
	 */
	public static ADapter get(int index){
		return values()[index];
	}
	/**
	 * Checks run in order and the first match wins; null or unknown names return myad, and inmob,
	 * ader, p_dian, p_dyd and p_mypush are never returned here.
	 */
	public static ADapter get(String banner){
		if(B_MYAD.equalsIgnoreCase(banner) || PChannel.S_MY.equalsIgnoreCase(banner)) return myad;
		else if(B_BD.equalsIgnoreCase(banner)) return bd;
		else if(B_ADMOB.equalsIgnoreCase(banner))return admob;
		else if(B_ADMOB_SINGLE.equalsIgnoreCase(banner))return admob_single;
		else if(B_XAPS.equalsIgnoreCase(banner)) return xaps;
		else if(B_SMART.equalsIgnoreCase(banner)) return smart;
		else if(B_YSOU.equalsIgnoreCase(banner))  return ysou;
		else if(B_GDT.equalsIgnoreCase(banner)) return gdt;
		else if(B_GM.equalsIgnoreCase(banner))
			return gm;
		else if(PChannel.S_ZM.equalsIgnoreCase(banner)) 
			return zm;
		else if(PChannel.S_JY.equalsIgnoreCase(banner)) 
			return jy;
		else if(PChannel.S_DYD.equalsIgnoreCase(banner)) 
			return dyd;
		else if(PChannel.S_CB.equalsIgnoreCase(banner)) 
			return cb;
		else if(PChannel.S_GOOGLE_SID.equalsIgnoreCase(banner)) 
			return google;
		else if(PChannel.S_COCOA.equalsIgnoreCase(banner))
			return cocoa;
		else if(B_DJ360.equalsIgnoreCase(banner))
			return dj360;
		else if(B_JX360.equalsIgnoreCase(banner)) return juxiao;
		else if(B_ADCHINA.equalsIgnoreCase(banner)) return adchina;
		else return myad;
	}
}
