/*
 * Wraps one offer channel as a process-wide singleton. init must run first: it builds the channel
 * through OfferChannelFactory and attaches mHander, and without it ic is null. getPoint and
 * speedPoint store the caller's listener and then start a request. Replies arrive on mHander and
 * are turned into listener calls.
 */
package com.callevex.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.callevex.util.PChannel;

public class PointTols {
    private PointTols() {

    }

    private IOfferChannel ic;

    private static PointTols tools = new PointTols();

    public static PointTols getInstance() {
        if (tools == null) {
            tools = new PointTols();
        }
        return tools;
    }

    public void init(Context ctx, PChannel channel, Object... obj) {
        ic = OfferChannelFactory.make(ctx, channel, obj);
        ic.setHandler(mHander);
    }

    /**
     * The listener is replaced on each call, so only the most recent caller gets the reply.
     */
    public void getPoint(PointListener listener) {
        this.listener = listener;
        ic.getPoints_handler();
    }

    public void speedPoint(PointListener listener, int points) {
        this.listener = listener;
        ic.spendOffer_handler(points);
    }

    public void loadOffer() {
        ic.loadOffer();
    }

    private PointListener listener;

    Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // Code 0 reports failure, 1 and 2 both report success with arg2 as the point
                // value, 3 asks for the custom plugin, and other codes are ignored.
                if (msg.what == 0) {
                    listener.fail("\ufffd\ufffd\u0221\u02a7\ufffd\ufffd");
                } else if (msg.what == 1) {
                    int point = msg.arg2;
                    listener.success((String) msg.obj, point);
                } else if (msg.what == 2) {
                    int point = msg.arg2;
                    listener.success((String) msg.obj, point);
                } else if (msg.what == 3) {
                    listener.toCustomPlugin();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public interface PointListener {
        /**
         * 获取积分成功
         *
         * @param propName 道具名称
         * @param point    道具价值
         */
        void success(String propName, int point);

        void fail(String msg);

        void toCustomPlugin();
    }

    /**
     * Does nothing before init; exceptions from the channel are ignored.
     */
    public void destroy(Context ctx) {
        try {
            if (ic != null)
                ic.destroy(ctx);
        } catch (Exception e) {
        }
    }
}
