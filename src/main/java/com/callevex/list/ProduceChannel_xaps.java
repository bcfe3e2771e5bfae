/*
 * Returns an OfferChannel_xaps when Utils.cClass accepts either of its two class names, and
 * otherwise falls back to an OfferChannel_MyOffer.
 */
package com.callevex.list;

import android.content.Context;

import com.callevex.util.Utils;

/**
 * 工厂
 *
 */
public class ProduceChannel_xaps extends OfferChannelFactory{
	
	@Override
	public IOfferChannel getChannel(Context ctx){
		 return (Utils.cClass("cn.x.ly.AppConnect") || Utils.cClass(Utils.C_OFFER_XAPS2)) ? new OfferChannel_xaps(ctx) : new OfferChannel_MyOffer(ctx);
		 
	}
}
