/*
 * Activity that shows a list of offers and the user's current points. onCreate starts a background
 * thread running loadData, which takes offers from the serialized cache, else from the "baseurl"
 * config endpoint, else from Configure.getOfferAds, then posts to handler. Handler builds the
 * adapter on the UI thread and dismisses the progress dialog. Tapping an offer stores its point
 * value under "add_point" and opens MoreActivity with the offer url. onRestart runs loadData again
 * the same way.
 */
package com.callevex.mylist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.ads.BPModel;
import com.callevex.ads.MyJsonUtil;
import com.callevex.agent.AgentFactory;
import com.callevex.base.BaseActivity;
import com.callevex.log.MyLog;
import com.callevex.net.NetApiAccessor;
import com.callevex.util.Configure;
import com.callevex.util.SeriaObject;
import com.callevex.util.SharePresferencesUtils;
import com.callevex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppList extends BaseActivity {

	ListView lv_offer;
	AppListAdapter appAdapter = null;
	List<BPModel> offerads;
	Button id_btn_no;
	TextView id_tv_points;
	String propName;
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getLayoutId(this, "base_app_list"));
		lv_offer = (ListView)findViewById(Utils.getfindId(this, "id_lv_offer"));
		id_btn_no = (Button)findViewById(Utils.getfindId(this, "id_btn_no"));
		id_btn_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		id_tv_points = (TextView)findViewById(Utils.getfindId(this, "id_tv_points"));
		// The dialog stays up until handler runs after loadData has finished.
		pd = ProgressDialog.show(this, "Tips", "loading...");
		new Thread(){
			public void run() {
				loadData();
			};
		}.start();
		lv_offer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BPModel m = (BPModel)appAdapter.getItem(position);

				Intent intent = new Intent(AppList.this, MoreActivity.class);
				intent.putExtra("pushUrl", m.url);
				intent.putExtra("action", "getpoint");
				// The reward defaults to 40 when m.point is not a number or is 0, e.g. "25" gives
				// 25, while "abc" or "0" gives 40.
				int point = 40;
				try {
					point = Integer.parseInt(m.point);
					point = point == 0 ? 40 : point;
				} catch (Exception e) {
				}
				SharePresferencesUtils.put(AppList.this, "add_point", point);
				AppList.this.startActivity(intent);
			}
		});
		propName = MobclickAgent.getConfigParams(this, "unit");
		// A missing or empty "unit" config value falls back to the str_point_unit string resource,
		// and the result is stored through Gold so handler can read it back.
		propName = propName==null || "".equals(propName) ? getString(Utils.getStringId(this, "str_point_unit")): propName;
		Gold.getInstance().setPropName(this, propName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AgentFactory.getAgent().onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AgentFactory.getAgent().onResume(this);
	}
	
	/**
	 * Created on the UI thread with the activity, so handleMessage runs there and may touch views.
	 * It rereads the balance and unit name from Gold each time, so a reload after onRestart shows
	 * the stored balance as it is then.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int currentPoint = Gold.getInstance().getGold(AppList.this);
			propName = Gold.getInstance().getPropName(AppList.this);
			id_tv_points.setText(propName+":"+currentPoint);
			appAdapter = new AppListAdapter(AppList.this, offerads, propName);
			lv_offer.setAdapter(appAdapter);
			appAdapter.notifyDataSetChanged();
			pd.dismiss();
		};
	};
	
	/**
	 * Runs off the UI thread because it may do network I/O. An exception during the fetch is only
	 * logged, so offerads can keep the items parsed before the failure.
	 */
	void loadData(){
		offerads = SeriaObject.readAdData();
		if (offerads == null || offerads.size() == 0) {
			offerads = new ArrayList<BPModel>();
			Map<String, Object> paramaters = new HashMap<String, Object>();
			try {
				String baseurl = MobclickAgent.getConfigParams(this, "baseurl");
				JSONObject json = NetApiAccessor.getAdData(paramaters, baseurl);
				JSONArray jarr = json.getJSONArray("list");
				for(int i=0; i<jarr.length(); i++){
					JSONObject j = jarr.getJSONObject(i);
					BPModel b = MyJsonUtil.toBPModel(j);
					offerads.add(b);
				}
				// Reached only when every item parsed, so a fetch that throws is never saved to
				// the cache.
				SeriaObject.saveAdData(offerads);
			} catch (Exception e) {
				MyLog.d("BaseActivity", "load fail", e);
			}
		}
		// Also catches a fetch that threw before adding any item or that returned an empty list.
		if (offerads == null || offerads.size() == 0) {
			offerads = Configure.getOfferAds(this);
		}
		// The message carries no data; handler reads offerads directly.
		handler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		new Thread(){
			public void run() {
				loadData();
			};
		}.start();
	}
}
