/*
 * Robolectric tests of the offer-wall points flow: choosing a wall in CustOffer, earning in
 * AppList, spending through CustOffer, SpendStandard and PMActivity, buying points with PayCust,
 * and PointTols replies per channel. Balances live in shared preferences. SharePresferencesUtils
 * keys hold held, needed and pending points and the chosen wall, while the offerwall_points file,
 * read and written by wall(), holds the balance each wall reports. In these tests, cn.x.ly serves
 * the S_XAPS wall and com.pgswap.ads the tm wall. cb records callbacks in got as "ok <code>" or
 * "fail", so the tests can assert the exact order of outcomes.
 */
package com.callevex.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Jobs.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.ads.BPModel;
import com.callevex.mylist.AppList;
import com.callevex.mylist.AppListAdapter;
import com.callevex.mylist.Gold;
import com.callevex.mylist.MoreActivity;
import com.callevex.pay.PayCust;
import com.callevex.util.Configure;
import com.callevex.util.PChannel;
import com.callevex.util.SharePresferencesUtils;
import com.callevex.util.SpendStandard;
import com.callevex.util.Utils;
import com.sun.net.httpserver.HttpServer;
import com.wanpu.pay.PayConnect;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The offer-wall, points and points-purchase jobs. */
@RunWith(RobolectricTestRunner.class)
public class OfferJobsTest {
	Context app = RuntimeEnvironment.getApplication();
	Activity a;
	List<String> got = new ArrayList<>();
	/**
	 * Stores each outcome as a string, so a test can compare the whole callback sequence with one
	 * assertEquals.
	 */
	CallBack cb = new CallBack() {
		public void success(String code) { got.add("ok " + code); }
		public void fail() { got.add("fail"); }
	};

	@Before
	public void setUp() {
		reset();
		// CustOffer is a singleton; destroying it forces the next loadlist or spend to read
		// ad_offers again.
		CustOffer.get().destory(app);
		a = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Clears the paid flag that buyPointsUnpaidThenPaid sets, so later tests start unpaid.
		PayConnect.setPaidForTest(false);
	}

	@Test
	public void reusedOfferRowKeepsNoIconOfItsEarlierItem() throws Exception {
		CountDownLatch go = new CountDownLatch(1);
		// The HTTP server holds the icon reply until the latch opens, so the download finishes
		// only after the row has been reused.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			try { go.await(); } catch (InterruptedException e) { }
			byte[] b = Files.readAllBytes(Paths.get("stubs/server/data/icons/a1.png"));
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		slow.start();
		try {
			BPModel first = new BPModel();
			first.icon = "http://127.0.0.1:" + slow.getAddress().getPort() + "/icons/slow.png";
			AppListAdapter ad = new AppListAdapter(a, Arrays.asList(first, new BPModel()), "pt");
			View row = ad.getView(0, null, null);
			// Reusing row for an offer without an icon must drop the earlier pending icon.
			ad.getView(1, row, null); // scrolled: the row now shows the second offer, which has no icon
			idle(10);
			go.countDown();
			// Waits until the finished download has posted work to the main looper; the idle then
			// runs it before the check.
			waitFor(() -> !shadowOf(a.getMainLooper()).isIdle());
			idle(10);
			assertNull(((ImageView) row.findViewById(Utils.getfindId(a, "image_icon"))).getDrawable());
		} finally {
			slow.stop(0);
		}
	}

	/**
	 * commit writes synchronously, so code run right afterwards reads the new balance.
	 */
	void wall(String k, int v) { app.getSharedPreferences("offerwall_points", 0).edit().putInt(k, v).commit(); }
	int wall(String k) { return app.getSharedPreferences("offerwall_points", 0).getInt(k, 0); }
	int pref(String k) { return SharePresferencesUtils.get(app, k); }
	String s(String name, Object... f) { return app.getString(Utils.getStringId(app, name), f); }
	String text(Activity p, String id) { return ((TextView) p.findViewById(Utils.getfindId(p, id))).getText().toString(); }
	ShadowAlertDialog dialog() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()); }
	String items() { return Arrays.asList(dialog().getItems()).toString(); }

	@Test
	public void chooseWallListsPresentSdksAndOwnWallOpensAppList() {
		// "tm, X,dou,my,,X," gives offs [tm, X, ""]. Entries are trimmed, the repeated X is
		// dropped, dou and my are left out, and one empty entry stays as the own wall.
		umeng("ad_offers", "tm, " + PChannel.S_XAPS + ",dou,my,," + PChannel.S_XAPS + ",");
		CustOffer.get().loadlist(a, "pick");
		assertEquals(Arrays.asList("tm", PChannel.S_XAPS, ""), CustOffer.get().offs);
		assertEquals("pick", dialog().getTitle());
		assertEquals("[" + s("msg_point_enter2", 1) + ", " + s("msg_point_enter2", 2) + ", " + s("msg_point_enter2", 3) + "]", items());
		// Item 2 is the own wall, which opens AppList and sets current_wall_new to 1.
		dialog().clickOnItem(2);
		assertEquals(AppList.class.getName(), started(a));
		assertEquals(1, pref("current_wall_new"));
		CustOffer.get().destory(a);
		umeng("ad_offers", "");
		CustOffer.get().loadlist(a, "pick");
		// An empty config still leaves the own wall, as a single "".
		assertEquals(Arrays.asList(""), CustOffer.get().offs);
		CustOffer.get().destory(a);
		umeng("ad_offers", "dou,my");
		CustOffer.get().loadlist(a, "pick");
		// With only dou and my configured, no wall is left to offer and a "network error" toast
		// shows.
		assertEquals("network error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void earnInAppListCreditsGoldOnceAndShowsTotal() throws Exception {
		Configure.initConfigParams(loginAnswer());
		ActivityController<AppList> c = Robolectric.buildActivity(AppList.class).setup();
		AppList l = c.get();
		ListView lv = l.findViewById(Utils.getfindId(l, "id_lv_offer"));
		waitFor(() -> { idle(10); return lv.getAdapter() != null; });
		assertEquals(s("str_point_unit") + ":0", text(l, "id_tv_points"));
		// Tapping offer 0 records 30 pending points and starts MoreActivity with action getpoint.
		lv.performItemClick(null, 0, 0);
		assertEquals(30, pref("add_point"));
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("getpoint", i.getStringExtra("action"));
		Robolectric.buildActivity(MoreActivity.class, i).setup();
		// Opening the same intent twice still credits the 30 only once.
		Robolectric.buildActivity(MoreActivity.class, i).setup();
		assertEquals(30, Gold.getInstance().getGold(app));
		// Only after a full restart does AppList show the new total of 30.
		c.pause().stop().restart().start().resume();
		waitFor(() -> { idle(10); return text(l, "id_tv_points").equals(s("str_point_unit") + ":30"); });
	}

	@Test
	public void spendShortOpensWallsThenRefreshSpendsFromWall() {
		umeng("ad_offers", PChannel.S_XAPS);
		// Needing 15 with 0 held fails at once, records 15 as needed and opens the wall list
		// titled with 15 and 0.
		CustOffer.get().spend(a, new Action("c1", "", 15), cb);
		assertEquals(Arrays.asList("fail"), got);
		assertEquals(15, pref("current_need_point"));
		assertEquals(s("msg_point_title", 15, 0), dialog().getTitle());
		dialog().clickOnItem(0);
		wall("cn.x.ly", 15);
		// The chosen wall now reports 15, so a refresh spends it. c1 succeeds, and both the held
		// points and the wall balance end at 0.
		CustOffer.get().refreshOrSpend(a, cb, true);
		idle(10);
		assertEquals(Arrays.asList("fail", "ok c1"), got);
		assertEquals(0, pref("current_point"));
		assertEquals(0, wall("cn.x.ly"));
		SharePresferencesUtils.put(app, "current_point", 8);
		// With 8 held, spending 8 succeeds and leaves 0, so spending 5 then fails and records 5 as
		// needed.
		assertTrue(SpendStandard.get().spend(a, "m", 8));
		assertFalse(SpendStandard.get().spend(a, "m", 5));
		assertEquals(5, pref("current_need_point"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		// The negative button leads to another dialog whose title shows 0 held and 5 needed.
		assertEquals("当前已有积分:0  需要:5", dialog().getTitle());
	}

	@Test
	public void refreshOrSpendRules() {
		SharePresferencesUtils.put(app, "current_need_point", 15);
		SharePresferencesUtils.put(app, "current_point", 15);
		// No wall has been chosen yet, so the refresh does nothing, even though the 15 held meets
		// the 15 needed.
		CustOffer.get().refreshOrSpend(a, cb, true);
		assertTrue(got.isEmpty());
		// With a wall chosen each time, a refresh without spending, then two with spending, yield
		// ok, ok, fail; the second spend takes the 15, leaving 0 for the third.
		for (boolean spend : new boolean[] { false, true, true }) {
			SharePresferencesUtils.put(app, "current_wall_new", 1);
			CustOffer.get().refreshOrSpend(a, cb, spend);
			idle(10);
		}
		assertEquals(Arrays.asList("ok ", "ok ", "fail"), got);
		assertEquals(0, pref("current_point"));
	}

	ActivityController<PMActivity> pm(int points) {
		wall("cn.x.ly", points);
		// PMActivity needs 20 points and, once it spends them, broadcasts action spent20.
		Intent in = new Intent(app, PMActivity.class).putExtra("need_points", 20).putExtra("callback_spend", "spent20");
		ActivityController<PMActivity> c = Robolectric.buildActivity(PMActivity.class, in).setup();
		idle(10);
		return c;
	}

	@Test
	public void pmActivityShortOpensWallThenSpendsOnReturn() {
		ActivityController<PMActivity> c = pm(5);
		PMActivity p = c.get();
		// Holding 5 of 20 shows the short toast and the 5/20 balance.
		assertEquals(s("msg_point_less_to_mall"), ShadowToast.getTextOfLatestToast());
		assertEquals(s("str_point_fmt_message_single", 5, 20), text(p, "id_tv_points"));
		assertEquals(s("str_point_content_spend", 20, "points"), text(p, "tv_content_spend"));
		wall("cn.x.ly", 25);
		// Raising the wall to 25 and restarting spends 20, leaving 5; the activity broadcasts
		// spent20 and finishes.
		c.pause().stop().restart().start().resume();
		idle(10);
		assertEquals(5, wall("cn.x.ly"));
		assertEquals("spent20", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(p.isFinishing());
	}

	@Test
	public void pmActivityButtonsWhenShortAndPluginPath() {
		ActivityController<PMActivity> c = pm(5);
		PMActivity p = c.get();
		// With too few points, the open button only shows a toast.
		p.findViewById(Utils.getfindId(p, "btn_open")).performClick();
		assertEquals(s("str_point_less_message", "points"), ShadowToast.getTextOfLatestToast());
		p.findViewById(Utils.getfindId(p, "btn_nogetpoints")).performClick();
		Intent i = shadowOf(p).getNextStartedActivity();
		// The started intent is matched by resolving it, and it carries the same need and callback
		// extras.
		assertEquals(PMActivity.class.getName(), app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		assertEquals(20, i.getIntExtra("need_points", 0));
		assertEquals("spent20", i.getStringExtra("callback_spend"));
		Configure.initConfigParams(loginAnswer());
		c.pause().stop().restart().start().resume();
		// With a login config loaded, the restart starts another activity and PMActivity stays
		// open.
		assertNotNull(shadowOf(p).getNextStartedActivity());
		assertFalse(p.isFinishing());
		p.findViewById(Utils.getfindId(p, "btn_nogetpoints")).performClick();
		Configure.initConfigParams(new HashMap<String, Object>());
		// With an empty config, the next restart finishes the activity and spends nothing, leaving
		// 5.
		c.pause().stop().restart();
		assertTrue(p.isFinishing());
		assertEquals(5, wall("cn.x.ly"));
	}

	@Test
	public void buyPointsUnpaidThenPaid() {
		assertFalse(SpendStandard.get().spend(a, "m", 50));
		// The neutral button of the short dialog opens the buy list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(10);
		// Without payexchanges, the five default tiers are listed.
		assertEquals("[2元换50积分, 10元换300积分, 20元换700积分, 50元换1500积分, 100元换4000积分]", items());
		dialog().clickOnItem(0);
		// Unpaid, the purchase shows the failure toast and adds no points.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pref("current_point"));
		// payexchanges entries are read as price:points, so "1:10,5:60" lists two tiers.
		umeng("payexchanges", "1:10,5:60");
		new PayCust().show(a);
		assertEquals("[1元换10积分, 5元换60积分]", items());
		PayConnect.setPaidForTest(true);
		// Once paid, tier 1 credits its 60 points.
		dialog().clickOnItem(1);
		assertEquals(60, pref("current_point"));
	}

	@Test
	public void pointTolsRepliesOfEachChannelReachListener() {
		StringBuilder sb = new StringBuilder();
		PointTols.PointListener l = new PointTols.PointListener() {
			public void success(String n, int p) { sb.append(" s" + p); }
			public void fail(String m) { sb.append(" f"); }
			public void toCustomPlugin() { sb.append(" c"); }
		};
		// Every wall package and Gold hold 12, so each channel's balance starts at 12.
		for (String k : new String[] { "cn.x.ly", "com.pgswap.ads", "com.google.android.apps.gamework" }) wall(k, 12);
		Gold.getInstance().addGold(a, 12);
		PointTols t = PointTols.getInstance();
		for (PChannel ch : new PChannel[] { PChannel.POINT_CHANNEL_XAPS, PChannel.POINT_CHANNEL_TM, PChannel.POINT_CHANNEL_DIANLE, PChannel.POINT_CHANNEL_MYOFFER }) {
			t.init(a, ch, "");
			// Per channel the sequence is: read the balance (s12), spend 13, which is more than
			// held (f), then spend 12 and report what remains.
			t.getPoint(l);
			idle(10);
			t.speedPoint(l, 13);
			idle(10);
			t.speedPoint(l, 12);
			idle(10);
			sb.append(';');
		}
		// Message 3 on the handler is what sends the listener to toCustomPlugin, giving the final
		// c.
		t.mHander.sendEmptyMessage(3);
		idle(10);
		// XAPS and MYOFFER report 0 after spending 12; TM and DIANLE still report 12.
		assertEquals(" s12 f s0; s12 f s12; s12 f s12; s12 f s0; c", sb.toString());
	}

	@Test
	public void refreshAfterRestartAsksTheWallChosenBefore() {
		umeng("ad_offers", "tm," + PChannel.S_XAPS);
		CustOffer.get().spend(a, new Action("c1", "", 15), cb);
		// With "tm,X", item 1 picks X; the choice must survive destroying CustOffer and reordering
		// ad_offers.
		dialog().clickOnItem(1);
		CustOffer.get().destory(a);
		umeng("ad_offers", PChannel.S_XAPS + ",tm");
		wall("cn.x.ly", 15);
		// The refresh spends from cn.x.ly, the wall chosen before the restart, and not from the
		// wall now listed first.
		CustOffer.get().refreshOrSpend(a, cb, true);
		idle(10);
		assertEquals(0, wall("cn.x.ly"));
		CustOffer.get().spend(a, new Action("c2", "", 15), cb);
		// With the order now "X,tm", item 1 picks tm; it is remembered even after ad_offers is
		// emptied.
		dialog().clickOnItem(1);
		CustOffer.get().destory(a);
		umeng("ad_offers", "");
		wall("com.pgswap.ads", 15);
		CustOffer.get().refreshOrSpend(a, cb, true);
		idle(10);
		assertEquals(Arrays.asList("fail", "ok c1", "fail", "ok c2"), got);
		assertEquals(0, wall("com.pgswap.ads"));
	}
}
