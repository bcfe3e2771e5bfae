/*
 * Fetches the user's points from one offer channel, shows them, and spends needPoints once there
 * are enough. onCreate reads the cost and callback action from the intent, and initData builds the
 * channel and asks it for points. Replies come back to mHandler as message codes. A points reply
 * updates p, pN, the per-channel map and the labels, then either starts the spend or prompts for
 * more offers. A spend reply broadcasts call_action and closes the screen. needPoints, call_action
 * and isnopoint are static, so they are shared by every instance and last across restarts of this
 * screen.
 */
package com.callevex.list;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.callevex.ads.MySDK;
import com.callevex.base.BaseActivity;
import com.callevex.log.MyLog;
import com.callevex.util.PChannel;
import com.callevex.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PMActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prop name from the latest reply, or the str_point_unit string when the reply gave none; it
     * fills the too-few-points toast.
     */
    String pN;
    TextView tv_content_spend;
    private ProgressDialog pd;
    /**
     * Point value of the most recent reply only, not the map total; both spend checks compare this
     * value against needPoints.
     */
    int p;// 当前积分
    /**
     * Static, so a new onCreate overwrites it for every instance; it defaults to 10 when the
     * intent has no need_points extra.
     */
    private static int needPoints;// 支出积分
    /**
     * Set by onRestart and never cleared in this class; once it is true, a short-points reply
     * skips the toast and the offer list.
     */
    boolean restart;
    /**
     * Action of the broadcast sent after a spend succeeds; it comes from the callback_spend extra.
     */
    private static String call_action;// 花费积分回调函数

    /**
     * Created by initData; onClick checks it for null before it loads offers or refreshes points.
     */
    private IOfferChannel ic = null;
    // 积分列表
    Map<Integer, Integer> points = new HashMap<Integer, Integer>();

    /**
     * Codes: 0 is a timeout, 1 is a points result, 2 is a finished spend, 3 is the fallback
     * channel, and any other code is treated as a late timeout.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            runOnUiThread(new Runnable() {

                public void run() {
                    // An exception in a branch is logged and closes the progress dialog.
                    try {
                        if (msg.what == 0) {
                            pd.dismiss();
                            Toast.makeText(PMActivity.this, Utils.getStringId(PMActivity.this, "msg_network_timeout_error"),
                                    Toast.LENGTH_LONG).show();
                        } else if (msg.what == 1) {
                            // arg1 carries the channel id, arg2 the points and obj the prop name;
                            // the map keeps one entry per channel, so a repeated channel replaces
                            // its old value.
                            int channel = msg.arg1;
                            int point = msg.arg2;
                            points.put(channel, point);
                            setMessageLabl(channel, (String) msg.obj, point);
                            pd.dismiss();
                            // With needPoints 10, a reply of 12 points starts the spend at once,
                            // while a reply of 4 shows the toast and opens the offers, unless
                            // restart is set.
                            if (p < needPoints) {
                                if (!restart) {
                                    Toast.makeText(PMActivity.this, Utils.getStringId(PMActivity.this, "msg_point_less_to_mall"),
                                            Toast.LENGTH_LONG).show();
                                    if (ic != null) {
                                        ic.loadOffer();
                                    }
                                }
                            } else {
                                pd.setMessage(getString(Utils.getStringId(PMActivity.this, "str_point_spend_message")));
                                pd.show();
                                ic.spendOffer_handler(needPoints);
                            }
                        } else if (msg.what == 2) {
                            // The spend is complete: receivers of call_action are told, then the
                            // screen closes.
                            Intent intent = new Intent(call_action);
                            sendBroadcast(intent);
                            finish();
                        } else if (msg.what == 3) {
                            // The reply is not stored in the map, so the total is unchanged, but p
                            // becomes 0, so the open button reports too few points while
                            // needPoints is above 0.
                            setMessageLabl(-1, (String) msg.obj, 0);
                            pd.dismiss();
                            Toast.makeText(PMActivity.this, Utils.getStringId(PMActivity.this, "msg_network_myoffer"),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The timeout toast appears only while the dialog is still showing, so
                            // a stray message after a dismissal stays silent.
                            if (pd.isShowing()) {
                                pd.dismiss();
                                Toast.makeText(PMActivity.this, Utils.getStringId(PMActivity.this, "msg_network_timeout_error"),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        MyLog.d("PMActivity", "message " + msg.what + " failed", e);
                        pd.dismiss();
                    }
                }
            });
        }
    };

    /**
     * Static flag set by the skip button and read once by onRestart.
     */
    static boolean isnopoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(Utils.getLayoutId(this, "base_chanel_select"));
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);

        pd = new ProgressDialog(PMActivity.this);
        pd.setTitle(getString(Utils.getStringId(PMActivity.this, "msg_title_notify")));
        pd.setMessage(getString(Utils.getStringId(PMActivity.this, "str_point_spend_message")));

        // Intent extras define the cost and the callback; both stay in static fields for later
        // messages.
        needPoints = getIntent().getIntExtra("need_points", 10);
        call_action = getIntent().getStringExtra("callback_spend");

        Button btn_open = (Button) findViewById(Utils.getfindId(PMActivity.this, "btn_open"));
        btn_open.setOnClickListener(PMActivity.this);
        Button btn_showoffer = (Button) findViewById(Utils.getfindId(PMActivity.this, "btn_showoffer"));
        btn_showoffer.setOnClickListener(PMActivity.this);
        Button btn_getpoints = (Button) findViewById(Utils.getfindId(PMActivity.this, "btn_getpoints"));
        btn_getpoints.setOnClickListener(PMActivity.this);
        Button btn_nogetpoints = (Button) findViewById(Utils.getfindId(PMActivity.this, "btn_nogetpoints"));
        btn_nogetpoints.setOnClickListener(PMActivity.this);
        tv_content_spend = (TextView) findViewById(Utils.getfindId(this, "tv_content_spend"));
        initData(-1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle events are forwarded to the MySDK singleton.
        MySDK.getSDK().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MySDK.getSDK().onResume(this, false);
    }

    /**
     * 初始化接口
     *
     * @param checkedId
     */
    private void initData(int checkedId) {
        // The dialog is shown before the request so that the reply handler can dismiss it.
        pd.setMessage(getString(Utils.getStringId(this, "str_point_get_message")));
        pd.show();

        // The channel is always the XAPS point channel, and each call replaces ic with a new
        // instance wired to mHandler.
        ic = OfferChannelFactory.make(PMActivity.this, PChannel.POINT_CHANNEL_XAPS);
        ic.setHandler(mHandler);
        // 获取积分
        ic.getPoints_handler();
    }

    /**
     * 总积分
     */
    void setTotalLabl() {
        // Adds up every channel's stored points, for example {3:40, 5:15} gives 55, which is shown
        // beside needPoints.
        Set<Map.Entry<Integer, Integer>> sets = points.entrySet();
        Iterator<Map.Entry<Integer, Integer>> its = sets.iterator();
        int totals = 0;
        while (its.hasNext()) {
            Map.Entry<Integer, Integer> e = its.next();

            totals += e.getValue();
        }
        TextView id_tv_points = (TextView) findViewById(Utils.getfindId(this, "id_tv_points"));
        id_tv_points.setText(getString(Utils.getStringId(this, "str_point_fmt_message_single"), totals, needPoints));
    }

    /**
     * @param channel
     * @param propName
     * @param point
     */
    void setMessageLabl(int channel, String propName, int point) {
        // Both fields are overwritten by every reply, so the spend checks see only the latest
        // channel's value.
        p = point;
        pN = propName;
        pN = pN == null ? getString(Utils.getStringId(this, "str_point_unit")) : pN;

        // The spend line is formatted with needPoints first and then the prop name.
        tv_content_spend.setText(getString(Utils.getStringId(this, "str_point_content_spend"), needPoints, pN));
        setTotalLabl();
    }

    /**
     * Formats the point message text
     *
     * @param point
     * @param propName
     * @return
     */
    String getMessageLabl(int point, String propName) {
        // The format arguments go in this order: prop name, then point.
        return String.format(getString(Utils.getStringId(this, "str_point_fmt_message")), propName, point);
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by resource name through Utils on each click instead of through R
        // constants.
        int btn_showoffer = Utils.getfindId(this, "btn_showoffer");
        int btn_getpoints = Utils.getfindId(this, "btn_getpoints");
        int btn_nogetpoints = Utils.getfindId(this, "btn_nogetpoints");
        int btn_open = Utils.getfindId(this, "btn_open");
        if (v.getId() == btn_showoffer) {
            if (ic != null) {
                ic.loadOffer();
            }
        } else if (v.getId() == btn_getpoints) {
            if (ic != null) {
                ic.setHandler(mHandler);
                ic.getPoints_handler();
            }
        } else if (v.getId() == btn_nogetpoints) {
            // The skip button goes through the inherited spendChannelPoints and marks the flag so
            // that onRestart takes the skip path.
            spendChannelPoints(PMActivity.this, call_action, needPoints);
            isnopoint = true;
        } else if (v.getId() == btn_open) {
            try {
                // The check uses the latest reply's p; any exception in this branch, such as ic
                // still being null, is swallowed.
                if (p >= needPoints) {
                    pd.setMessage(getString(Utils.getStringId(PMActivity.this, "str_point_spend_message")));
                    pd.show();
                    ic.spendOffer_handler(needPoints);
                } else {
                    Toast.makeText(PMActivity.this, getString(Utils.getStringId(PMActivity.this, "str_point_less_message"), pN),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The skip path clears the flag first so that it runs once; isLock(false) decides between
        // spending again and closing.
        if (isnopoint) {
            isnopoint = false;
            if (isLock(false)) {
                spendChannelPoints(PMActivity.this, call_action, needPoints);
            } else {
                finish();
            }
        } else {
            // On any other return the points are fetched again, and restart suppresses the prompt
            // for too few points.
            initData(-1);
            restart = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here stops Android from reporting a leaked window; exceptions from
        // dismissing or from destroying the channel are ignored.
        try {
            if (pd != null)
                pd.dismiss();
            ic.destroy(this);
        } catch (Exception e) {
        }
    }

}
