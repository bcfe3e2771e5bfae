/*
 * Always returns an OfferChannel_MyOffer for the given context, with no class check.
 */
package com.callevex.list;

import android.content.Context;

/**
 * 工厂
 *
 */
public class ProduceChannel_mumayi extends OfferChannelFactory{
	
	@Override
	public IOfferChannel getChannel(Context ctx){
		return new OfferChannel_MyOffer(ctx);
	}
}
