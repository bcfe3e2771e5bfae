/*
 * Returns an OfferChannel_xaps when Utils.cClass accepts C_OFFER_DOU, and otherwise an
 * OfferChannel_MyOffer.
 */
package com.callevex.list;

import android.content.Context;

import com.callevex.util.Utils;

/**
 * 工厂
 *
 */
public class ProduceChannel_dou extends OfferChannelFactory{
	@Override
	public IOfferChannel getChannel(Context ctx){
		return (Utils.cClass(Utils.C_OFFER_DOU)? new OfferChannel_xaps(ctx) : new OfferChannel_MyOffer(ctx));
	}
}
