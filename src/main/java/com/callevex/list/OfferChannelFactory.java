/*
 * Chooses which offer-wall producer to use for a channel and returns the IOfferChannel that
 * producer builds. Three rules apply in order. When the ad_offer_other parameter comes back empty,
 * the install channel from Configure may pick a producer outright. When extra arguments are
 * passed, the requested channel alone decides. Without them, the ad_offer2 parameter can name a
 * wall that overrides the channel. Each subclass only implements getChannel.
 */
package com.callevex.list;

import android.content.Context;

import com.callevex.log.MyLog;
import com.callevex.util.Configure;
import com.callevex.util.PChannel;
import com.umeng.analytics.MobclickAgent;

public abstract class OfferChannelFactory {

	public static IOfferChannel make(final Context ctx, PChannel channel, Object... obj) {
		// channel is dereferenced here, so a null channel fails before any rule runs.
		MyLog.d("", ">>>>>>>offer>>>>channel:"+channel.name());
		OfferChannelFactory factory = null;
		if("".equals(MobclickAgent.getConfigParams(ctx, "ad_offer_other"))){
			String cl = Configure.getChannel(ctx);
			if("lenove,dangle".contains(cl)){
				factory = new ProduceChannel_xaps();
			}else if("".contains(cl)){
				factory = new ProduceChannel_appjoy();
			}
			// If the install channel matched neither test, factory is still null and the later
			// rules decide.
			if(null!=factory)
				return factory.getChannel(ctx);
		}
		// Any non-empty varargs, whatever their values, skip the ad_offer2 override; the arguments
		// themselves are never passed on.
		if (null != obj && obj.length != 0) {
			switch (channel) {
			case POINT_CHANNEL_XAPS:
				factory = new ProduceChannel_xaps();
				break;
			case POINT_CHANNEL_DATOUNIAO:
				factory = new ProduceChannel_datouniao();
				break;
			case POINT_CHANNEL_DIANLE:
				factory = new ProduceChannel_dianle();
				break;
			case POINT_CHANNEL_DOU:
				factory = new ProduceChannel_dou();
				break;
			case POINT_CHANNEL_APPJOY:
				factory = new ProduceChannel_appjoy();
				break;
			case POINT_CHANNEL_TM:
				factory = new ProduceChannel_tm();
				break;
			case POINT_CHANNEL_DIANJIN:
				factory = new ProduceChannel_dianjin();
				break;
			case POINT_CHANNEL_MUMAYI:
				factory = new ProduceChannel_mumayi();
				break;
			case POINT_CHANNEL_TAPJOY:
				factory = new ProduceChannel_tapjoy();
				break;
			case POINT_CHANNEL_MYOFFER:
				factory = new ProduceChannel_MyOffer();
				break;
			case POINT_CHANNEL_ADUU:
				factory = new ProduceChannel_Aduu();
				break;
			// Channels without a case fall back to ProduceChannel_MyOffer, so factory is never
			// null at the final call.
			default:
				factory = new ProduceChannel_MyOffer();
				break;
			}
		} else {

			String ad_offer = MobclickAgent.getConfigParams(ctx, "ad_offer2");
			// The comparison ignores case; a value that matches none of the four names falls
			// through to the channel switch.
			if (PChannel.S_XAPS.equalsIgnoreCase(ad_offer)) {
				factory = new ProduceChannel_xaps();
			} else if (PChannel.S_DIANLE.equalsIgnoreCase(ad_offer)) {
				factory = new ProduceChannel_dianle();
			} else if (PChannel.S_DOU.equalsIgnoreCase(ad_offer)) {
				factory = new ProduceChannel_dou();
			} else if (PChannel.S_MY.equalsIgnoreCase(ad_offer)) {
				factory = new ProduceChannel_MyOffer();
			}else {
				switch (channel) {
				case POINT_CHANNEL_XAPS:
					factory = new ProduceChannel_xaps();
					break;
				case POINT_CHANNEL_DATOUNIAO:
					factory = new ProduceChannel_datouniao();
					break;
				case POINT_CHANNEL_DIANLE:
					factory = new ProduceChannel_dianle();
					break;
				case POINT_CHANNEL_DOU:
					factory = new ProduceChannel_dou();
					break;
				case POINT_CHANNEL_APPJOY:
					factory = new ProduceChannel_appjoy();
					break;
				case POINT_CHANNEL_TM:
					factory = new ProduceChannel_tm();
					break;
				case POINT_CHANNEL_DIANJIN:
					factory = new ProduceChannel_dianjin();
					break;
				case POINT_CHANNEL_MUMAYI:
					factory = new ProduceChannel_mumayi();
					break;
				case POINT_CHANNEL_TAPJOY:
					factory = new ProduceChannel_tapjoy();
					break;
				case POINT_CHANNEL_MYOFFER:
					factory = new ProduceChannel_MyOffer();
					break;
				case POINT_CHANNEL_ADUU:
					factory = new ProduceChannel_Aduu();
					break;
				default:
					factory = new ProduceChannel_MyOffer();
					break;
				}
			}
		}
		return factory.getChannel(ctx);
	}

	/**
	 * Each subclass creates its IOfferChannel for ctx.
	 */
	protected abstract IOfferChannel getChannel(Context ctx);

}
