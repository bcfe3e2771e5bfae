/*
 * Sells points for money through a dialog and credits them in shared preferences after a
 * successful payment. show may replace the static price-to-points table from remote config, lists
 * the table by ascending price and passes the tapped price to pay. The success callback looks the
 * paid amount up in the same table, and an optional Call hears the outcome.
 */
package com.callevex.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.callevex.util.SharePresferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayCust {
	Call call;
	/**
	 * Maps a price in yuan to the points granted. It is static, so a table replaced by any show
	 * call is what every later success callback reads.
	 */
	static Map<Integer, Integer> exchanges = null;
	static {
		exchanges = new HashMap<Integer, Integer>();
		exchanges.put(2, 50);
		exchanges.put(10, 300);
		exchanges.put(20, 700);
		exchanges.put(50, 1500);
		exchanges.put(100, 4000);
	}
	public void show(final Context ctx) {
		PayUtil.get().init(ctx);
		// remote config format: "price:points,price:points,..."
		String pinfo = MobclickAgent.getConfigParams(ctx, "payexchanges");
		// A non-empty value replaces the whole table. A repeated price keeps its last entry, and
		// an entry lacking ":" or with non-numeric parts throws out of show.
		if (!pinfo.equals("")) {
			exchanges = new HashMap<Integer, Integer>();
			String[] arr = pinfo.split(",");
			for (int i = 0; i < arr.length; i++) {
				String[] p = arr[i].split(":");
				exchanges.put(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
			}
		}
		List<Integer> index = new ArrayList<Integer>();
		List<String> msg = new ArrayList<String>();
		Set<Map.Entry<Integer, Integer>> set = exchanges.entrySet();
		Iterator<Map.Entry<Integer, Integer>> it = set.iterator();
		final Map<Integer, Integer> index_t = new HashMap<Integer, Integer>();
		while (it.hasNext()) {
			Map.Entry<Integer, Integer> e = it.next();
			index.add(e.getKey());
		}
		// Sorting puts the menu in ascending price order. index_t then maps each row position to
		// its price: config "5:100,10:250" gives row 0 → 5 and row 1 → 10.
		Collections.sort(index);
		for (int i = 0; i < index.size(); i++) {
			msg.add(String.format("%d元换%d积分", index.get(i),
					exchanges.get(index.get(i))));
			index_t.put(i, index.get(i));
		}

		new AlertDialog.Builder(ctx)
				.setTitle("点击下面选项可进行相应的购买积分")
				.setItems(msg.toArray(new String[] {}),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SharePresferencesUtils.put(ctx,
										"current_wall_new", 1);
								pay(ctx, index_t.get(which));
							}
						}).show();
	}

	void pay(final Context ctx, float price) {

		PayUtil.get().pay(ctx, "购买积分", price, new IPayResultListener() {

			@Override
			public void success(String orderId, String resultString,
					int payType, float payAmount) {
				PayUtil.get().payFinish(ctx, orderId, payType);

				int before = SharePresferencesUtils.get(ctx,
						"current_point");
				// The paid amount is truncated to an int key. With the default table, 10.0 finds
				// 300; an amount with no entry, such as 3.5 → 3, falls back to 100 points.
				Integer val = exchanges.get((int) payAmount);
				val = val == null ? 100 : val;
				SharePresferencesUtils
						.put(ctx, "current_point", before + val);
				if (call != null)
					call.success();
				Toast.makeText(ctx, resultString + "：" + payAmount + "元",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void fail(String resultString) {
				if (call != null)
					call.fail();
				Toast.makeText(ctx, resultString, Toast.LENGTH_LONG).show();
			}

		});
	}
	public void setCall(Call call) {
		this.call = call;
	}
	public static interface Call {
		void success();

		void fail();
	}
}
