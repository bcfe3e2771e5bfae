/*
 * Returns an OfferChannel_tm when Utils.cClass accepts C_OFFER_TM, and otherwise an
 * OfferChannel_MyOffer.
 */
package com.callevex.list;

import android.content.Context;

import com.callevex.util.Utils;

/**
 * 工厂
 *
 */
public class ProduceChannel_tm extends OfferChannelFactory{
	
	@Override
	public IOfferChannel getChannel(Context ctx){
		return Utils.cClass(Utils.C_OFFER_TM) ? new OfferChannel_tm(ctx) :  new OfferChannel_MyOffer(ctx);
	}
}
