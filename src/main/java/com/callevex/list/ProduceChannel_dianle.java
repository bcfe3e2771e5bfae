/*
 * Returns an OfferChannel_dianle when Utils.cClass accepts the named class, and otherwise falls
 * back to an OfferChannel_MyOffer.
 */
package com.callevex.list;

import android.content.Context;

import com.callevex.util.Utils;

/**
 * 工厂
 *
 */
public class ProduceChannel_dianle extends OfferChannelFactory{
	
	@Override
	public IOfferChannel getChannel(Context ctx){
		 return Utils.cClass("com.google.android.apps.gamework.doa") ? new OfferChannel_dianle(ctx) : new OfferChannel_MyOffer(ctx);
	}
}
