/*
 * Robolectric tests that drive GameMain and the MySDK ad features through key events, jniCall
 * codes, taps and lifecycle steps. They check the results through shadows: dialogs shown,
 * activities started, alarms and notifications posted. setUp clears shared state before each test.
 * ctl() builds a GameMain and waits for its login config, so most tests call it before asserting
 * on ad data. Tests call idle(ms) between steps so that work queued on the looper can run before
 * the next assertion. Config comes either from GameMain's own login or from loginAnswer() passed
 * to Configure.initConfigParams.
 */
package com.callevex.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Jobs.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.mylist.ExitListAdapter;
import com.callevex.mylist.Gold;
import com.callevex.mylist.MoreActivity;
import com.callevex.mylist.SmartListAdapter;
import com.callevex.spot.SpotYs;
import com.callevex.start.LoadingActivity;
import com.callevex.util.Configure;
import com.callevex.util.SeriaObject;
import com.callevex.util.SharePresferencesUtils;
import com.callevex.util.Utils;
import com.fennelin.ecom.mads.AdDialog;
import com.fennelin.ecom.mads.RandomInterstitialAdManager;
import com.game.combo.GameMain;

import cn.smartmad.ads.android.SMAdBannerView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServer;

/** The MySDK jobs: banner, spots, pop-ups, exit, share/more/rate, push, smart wall, text ads, MoreActivity. */
@RunWith(RobolectricTestRunner.class)
public class MySdkJobsTest {
	/**
	 * Application context shared by the helpers that need no activity, such as resource lookups
	 * and system services.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Clears the shared state from support.Jobs so that no test sees config, prefs or intents
		// left by an earlier one.
		reset();
		// MySDK is a singleton that outlives each test, so its spot field is put back to -1 by
		// hand.
		MySDK.getSDK().spot = -1;
	}

	/** GameMain after its own login (the smart wall already seen). */
	ActivityController<GameMain> ctl() throws Exception {
		// Called before setup so that, as the method comment says, the smart wall counts as
		// already seen and does not open over the dialogs the tests look for.
		SharePresferencesUtils.isFirstAirpush(app);
		ActivityController<GameMain> c = Robolectric.buildActivity(GameMain.class).setup();
		// Blocks until GameMain's login has stored a config; without this, ad lists read by the
		// tests could still be empty.
		waitFor(() -> SeriaObject.readLoginConfig() != null);
		return c;
	}

	GameMain game() throws Exception {
		return ctl().get();
	}

	/** A text ad in g's window, made visible as the window manager would. */
	TextView txt(GameMain g) {
		TextView tv = new TextView(g);
		g.addContentView(tv, new ViewGroup.LayoutParams(200, 50));
		// Marks the window visible so the added TextView counts as shown before the text-ad
		// manager takes it over.
		g.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		idle(100);
		// Registers the view with the MyAdTxtManager singleton; the idle after it lets the first
		// title be set.
		MyAdTxtManager.getInstance().addTxt(g, tv);
		idle(10);
		return tv;
	}

	<T extends View> T view(Dialog d, String id) {
		// Resolves the id by its resource name, since the test holds no generated R ids for the
		// SDK layouts.
		return d.findViewById(Utils.getfindId(app, id));
	}

	Intent next(GameMain g) {
		// Robolectric pops the intent from the queue, so a second call returns the next one, or
		// null when nothing more was started.
		return shadowOf(g).getNextStartedActivity();
	}

	@Test
	public void bannerShowsOfferIconsAndOpensTappedAd() throws Exception {
		GameMain g = game();
		ViewGroup content = g.findViewById(android.R.id.content);
		// The banner layout is taken as the second child of the content view, the one GameMain
		// adds after its own content.
		MyLinearLayout l = (MyLinearLayout) content.getChildAt(1);
		idle(10);
		MyAdView v = (MyAdView) l.getChildAt(0);
		// Waits until four offer icons have loaded into the banner; each round idles 1000 ms so
		// the downloads can finish.
		waitFor(() -> { idle(1000); return v.mBmp != null && v.mBmp.length == 4; });
		assertEquals(View.VISIBLE, v.getVisibility());
		for (int i = 0; i < 3; i++) {
			Uri u = v.maps.get(i);
			// An ACTION_UP at the centre of rect i taps offer i; each tap should start exactly one
			// intent.
			v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, v.rects[i].centerX(), 5, 0));
			Intent in = next(g);
			assertEquals(u, in.getData());
			// http offers open in MoreActivity, while market offers go out as a bare view intent
			// with no component.
			assertEquals(u.getScheme().equals("http") ? MoreActivity.class.getName() : null,
					in.getComponent() == null ? null : in.getComponent().getClassName());
		}
		// Only membership is checked, because the order of the three offers in maps is not fixed.
		assertTrue(Arrays.asList(v.maps.get(0), v.maps.get(1), v.maps.get(2)).containsAll(Arrays.asList(Uri.parse("http://127.0.0.1/more.html"),
				Uri.parse("market://details?id=com.example.fruitlink"), Uri.parse("market://details?id=com.example.candyrush"))));
	}

	@Test
	public void failingBannerNetworksHandOnOnceThenOwnAds() throws Exception {
		GameMain g = game();
		// Two outside networks are configured; the loop below checks that each invalidateAd hands
		// on to the next one.
		Utils.adapterData = Arrays.asList("gdt", "baidu");
		MyLinearLayout l = new MyLinearLayout(g);
		g.addContentView(l, new ViewGroup.LayoutParams(-2, 50));
		// Expected order with both networks failing: gdt, then baidu, then the SDK's own MyAdView,
		// which stays for every later call.
		String[] want = { "com.qq.e.ads.AdView", "com.baidu.mobads.AdView", MyAdView.class.getName(), MyAdView.class.getName() };
		for (String w : want) {
			idle(10);
			assertEquals(w, l.getChildAt(0).getClass().getName());
			l.invalidateAd(g);
		}
		// After 61000 ms a new invalidateAd starts again from the first network, want[0].
		idle(61000);
		l.invalidateAd(g);
		idle(10);
		assertEquals(want[0], l.getChildAt(0).getClass().getName());
	}

	@Test
	public void spotsRotateOwnPopUpsThatOpenOrClose() throws Exception {
		GameMain g = game();
		// Three calls walk through the own pop-ups in turn. The first opens its package by tapping
		// the image, the second is closed with no intent, and the third opens its URL through the
		// login button.
		MySDK.getSDK().showPopAd(g, false, true, true);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		view(d, "dialog_image").performClick();
		assertFalse(d.isShowing());
		assertEquals("com.example.fruitlink", next(g).getStringExtra("pkgName"));
		MySDK.getSDK().showPopAd(g, false, true, true);
		d = ShadowDialog.getLatestDialog();
		assertNotNull(view(d, "dialog_main"));
		view(d, "dialog_close").performClick();
		assertFalse(d.isShowing());
		assertNull(next(g));
		MySDK.getSDK().showPopAd(g, false, true, true);
		d = ShadowDialog.getLatestDialog();
		assertEquals("Bubble Pop", ((TextView) view(d, "dialog_textappname")).getText().toString());
		view(d, "dialog_login").performClick();
		assertEquals("http://127.0.0.1/more.html", next(g).getStringExtra("pushUrl"));
	}

	@Test
	public void twoUnreadySpotNetworksEndInOwnSpot() throws Exception {
		GameMain g = game();
		// Neither network is ready in the test, so the call has to end in the SDK's own spot
		// dialog.
		Utils.adapterData_spot = Arrays.asList("baidu", "google");
		MySDK.getSDK().showPopAd(g, false, true, true);
		assertNotNull(view(ShadowDialog.getLatestDialog(), "dialog_image"));
	}

	@Test
	public void pauseAndResultAdsEveryThirdAfterTheFirst() throws Exception {
		GameMain g = game();
		// For each of codes 2000 and 2001, the first three calls show no dialog and the fourth
		// does; the dialog is dismissed so the next code starts clean.
		for (int a : new int[] { 2000, 2001 }) {
			for (int i = 0; i < 3; i++) {
				g.jniCall(a);
				assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			}
			g.jniCall(a);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void exitDialogListsExitAdsAndConfirmFinishes() throws Exception {
		// Puts two exit offers in the umeng config, E1 and E2, which the exit list must show.
		umeng("ad_json", "{\"offers\":[{\"title\":\"E1\",\"eimage\":\"http://127.0.0.1/icons/s1.png\",\"url\":\"http://127.0.0.1/e1\"},"
				+ "{\"title\":\"E2\",\"eimage\":\"http://127.0.0.1/icons/f1.png\",\"url\":\"http://127.0.0.1/e2\"}]}");
		GameMain g = game();
		// Offers are parsed off the main thread after login, so the test waits until both are
		// present.
		waitFor(() -> Configure.getOfferAds(g).size() == 2);
		// Back needs both DOWN and UP to open the exit dialog.
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The ListView is the first child of the dialog's custom panel.
		ListView lv = (ListView) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
		assertEquals(2, ((ExitListAdapter) lv.getAdapter()).getCount());
		// Clicking row 1 opens E2, so its URL must arrive in the pushUrl extra.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertEquals("http://127.0.0.1/e2", next(g).getStringExtra("pushUrl"));
		// Negative only closes the dialog; the game keeps running.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertFalse(d.isShowing());
		assertFalse(g.isFinishing());
		// Code 1302 reopens the exit dialog; its positive button finishes the activity and kills
		// the process.
		g.jniCall(1302);
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(g.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		GameMain g2 = game();
		// Code 1301 finishes at once without a dialog.
		g2.jniCall(1301);
		assertTrue(g2.isFinishing());
	}

	@Test
	public void shareMoreAndRate() throws Exception {
		GameMain g = game();
		g.jniCall(1100);
		Intent i = next(g);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		String name = g.getString(Utils.getStringId(g, "app_name"));
		// The share text uses the app name twice and the subject once, both filled from the string
		// resources.
		assertEquals(g.getString(Utils.getStringId(g, "str_share_content_msg_info"), name, name), i.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(g.getString(Utils.getStringId(g, "str_share_title_msg_info"), name), i.getStringExtra(Intent.EXTRA_SUBJECT));
		g.jniCall(2002);
		i = next(g);
		assertEquals(MoreActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://127.0.0.1/more.html", i.getStringExtra("pushUrl"));
		// Rate requests 1 to 3 show nothing; the fourth shows the rate dialog.
		for (int n = 0; n < 3; n++) g.jniCall(1202);
		assertNull(ShadowDialog.getLatestDialog());
		g.jniCall(1202);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		// Accepting opens the market page of the game's own package and records that the game was
		// rated.
		assertEquals(Uri.parse("market://details?id=" + g.getPackageName()), next(g).getData());
		assertTrue(SharePresferencesUtils.isRate(g));
		ShadowDialog.reset();
		// Once rated, three more 1202 calls still show no dialog, while 1201 goes straight to the
		// market.
		for (int n = 0; n < 3; n++) g.jniCall(1202);
		assertNull(ShadowDialog.getLatestDialog());
		g.jniCall(1201);
		assertEquals(Uri.parse("market://details?id=" + g.getPackageName()), next(g).getData());
	}

	@Test
	public void pushAlarmPostsNotificationThatOpensTheAd() throws Exception {
		HashMap<String, Object> m = loginAnswer();
		// The delay and interval in push_rule are read as minutes: delay 5 gives 300000 ms and
		// interval 60 gives 3600000 ms, as the asserts below expect.
		m.put("push_rule", "{\"delay\":5,\"interval\":60}");
		m.put("pushs", new JSONArray(m.get("pushs").toString()).put(1, new JSONObject("{\"url\":\"http://127.0.0.1/x.html\"}")).toString());
		Configure.initConfigParams(m);
		long t = System.currentTimeMillis();
		game();
		// GameMain's login overwrote the config with its own answer, so the custom push rule is
		// applied again.
		Configure.initConfigParams(m); // over the answer of GameMain's own login
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm a = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(3600000, a.interval);
		// t is taken before the game starts, so the trigger time is checked within 2000 ms.
		assertEquals(t + 300000, a.triggerAtTime, 2000);
		assertEquals("push_ad", shadowOf(a.operation).getSavedIntent().getAction());
		// Firing the alarm's intent by hand posts one notification; firing it a second time posts
		// another, giving two.
		a.operation.send();
		idle(10);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertNotEquals(0, n.icon);
		View rv = n.contentView.apply(app, null);
		assertEquals("New levels", ((TextView) rv.findViewById(Utils.getfindId(app, "id_tv_title"))).getText().toString());
		assertEquals("Fifty new fruit levels are waiting", ((TextView) rv.findViewById(Utils.getfindId(app, "id_tv_msg"))).getText().toString());
		a.operation.send();
		idle(10);
		assertEquals(2, shadowOf(nm).size());
		// Tapping the notification starts MoreActivity from the application context, not from the
		// game.
		n.contentIntent.send();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://127.0.0.1/more.html", i.getStringExtra("pushUrl"));
	}

	@Test
	public void smartWallOnceOnFirstResumeWithAds() {
		// With StandInServer stopped, GameMain's own login gets no answer, so the smart wall
		// cannot open on the first resume.
		StandInServer.stop();
		try {
			ActivityController<GameMain> c = Robolectric.buildActivity(GameMain.class).setup();
			assertNull(ShadowDialog.getLatestDialog());
			// Config is loaded directly; the wall still waits for a resume and does not open
			// during LoadingActivity's setup.
			Configure.initConfigParams(loginAnswer());
			Robolectric.buildActivity(LoadingActivity.class).setup();
			assertNull(ShadowDialog.getLatestDialog());
			c.pause().resume();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(d.getListView().getAdapter() instanceof SmartListAdapter);
			shadowOf(d).clickOnItem(0);
			idle(10);
			assertEquals("com.example.fruitlink", next(c.get()).getStringExtra("pkgName"));
			c.pause().resume();
			// A second resume shows no new dialog, so the wall appears only once.
			assertSame(d, ShadowDialog.getLatestDialog());
		} finally {
			// Restarts the server even on failure, since the other tests depend on it.
			StandInServer.start();
		}
	}

	@Test
	public void textAdsRotateTitlesAndOpenOnClick() throws Exception {
		GameMain g = game();
		TextView tv = txt(g);
		assertEquals("Fruit Link", tv.getText().toString());
		// After 10000 ms the text ad has moved on to the next title.
		idle(10000);
		assertEquals("Bubble Pop", tv.getText().toString());
		tv.performClick();
		Intent i = next(g);
		assertEquals(MoreActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://127.0.0.1/more.html", i.getStringExtra("pushUrl"));
		// A click also moves the rotation on, so after a short idle the third title shows.
		idle(10);
		assertEquals("Candy Rush", tv.getText().toString());
	}

	MoreActivity more(Intent i) {
		return Robolectric.buildActivity(MoreActivity.class, i).setup().get();
	}

	@Test
	public void moreActivityOpensEachInput() {
		Configure.initConfigParams(loginAnswer());
		Intent base = new Intent(app, MoreActivity.class);
		// An explicit pushUrl is loaded as given into the WebView, which is the first child of the
		// content view.
		MoreActivity a = more(new Intent(base).putExtra("pushUrl", "http://127.0.0.1/x.html"));
		WebView w = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/x.html", shadowOf(w).getLastLoadedUrl());
		// With no extras, the more page from the login config is loaded.
		a = more(base);
		w = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/more.html", shadowOf(w).getLastLoadedUrl());
		// Another app's package opens its market page and MoreActivity finishes.
		a = more(new Intent(base).putExtra("pkgName", "com.example.candyrush"));
		assertEquals(Uri.parse("market://details?id=com.example.candyrush"), shadowOf(a).getNextStartedActivity().getData());
		assertTrue(a.isFinishing());
		// The game's own package launches LoadingActivity instead of the market.
		a = more(new Intent(base).putExtra("pkgName", app.getPackageName()));
		assertEquals(LoadingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		File apk = new File(app.getCacheDir(), "x.apk");
		// isfile with a filePath starts an install view of that apk path.
		a = more(new Intent(base).putExtra("isfile", true).putExtra("filePath", apk));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(apk.getPath(), i.getData().getPath());
		// add_point 40 is the reward pending from a getpoint visit.
		SharePresferencesUtils.put(app, "add_point", 40);
		assertFalse(MySDK.getSDK().isActivit(app));
		// Two getpoint visits must still credit 40 only once; addGold(app, 0) then returns the
		// total without changing it.
		for (int n = 0; n < 2; n++) more(new Intent(base).putExtra("pushUrl", "http://127.0.0.1/o1").putExtra("action", "getpoint"));
		assertEquals(40, Gold.getInstance().addGold(app, 0));
		assertTrue(MySDK.getSDK().isActivit(app));
	}

	@Test
	public void lifecycleReachesAgentSpotsAndTextAds() throws Exception {
		HashMap<String, Object> m = loginAnswer();
		// Configures two spot networks, my and cb, before the game starts.
		m.put("spot", "[\"my\",\"cb\"]");
		Configure.initConfigParams(m);
		ActivityController<GameMain> c = ctl();
		assertFalse(txt(c.get()).getText().toString().isEmpty());
		c.pause().resume().pause().resume();
		// The pop count is 3, one for the setup resume and one each for the two further resumes.
		assertEquals(3, SharePresferencesUtils.get(c.get(), "pop"));
		idle(2000);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		c.pause().stop().destroy();
		idle(10);
		// Destroying the activity must leave the text-ad handler with no pending rotation message,
		// what 1.
		assertFalse(MyAdTxtManager.getInstance().handler.hasMessages(1));
	}

	@Test
	public void smartBannerShowsInEachNewGameMain() throws Exception {
		for (int i = 0; i < 2; i++) {
			// Without this reset the second round would find the first login's config and would
			// not wait.
			reset(); // so ctl() waits for this GameMain's own login
			ActivityController<GameMain> c = ctl();
			Utils.adapterData = Arrays.asList("smart");
			MyLinearLayout l = new MyLinearLayout(c.get());
			c.get().addContentView(l, new ViewGroup.LayoutParams(-2, 50));
			idle(10);
			assertTrue(l.getChildAt(0) instanceof SMAdBannerView);
			c.pause().stop().destroy();
		}
	}

	@Test
	public void ysouSpotBuiltOnShowIsNotShownAgainAfterDismiss() throws Exception {
		set(SpotYs.class, "spot", null);
		try {
			ysouShownOnce(Robolectric.buildActivity(Activity.class).setup().get());
		} finally {
			set(SpotYs.class, "spot", null);
			set(RandomInterstitialAdManager.class, "instance", null);
		}
	}

	void ysouShownOnce(Activity a) throws Exception {
		Utils.adapterData_spot = Arrays.asList("ysou");
		// Without a ysou id in the config, the call must not build an ad; the real config is
		// loaded after it.
		MySDK.getSDK().showPopAd(a, false, true, true); // no ysou id yet: no ad is built
		Configure.appCtx = app;
		HashMap<String, Object> m = loginAnswer();
		m.put("spot", "[\"ysou\"]");
		Configure.initConfigParams(m);
		MySDK.getSDK().showPopAd(a, false, true, true);
		// The ysou ad loads asynchronously, so the test idles until its AdDialog is the latest
		// dialog.
		waitFor(() -> { idle(10); return ShadowDialog.getLatestDialog() instanceof AdDialog; });
		Dialog d = ShadowDialog.getLatestDialog();
		d.dismiss();
		// Waits until that receive log line has appeared twice. The second receive follows the
		// dismiss, and the next assert checks that it showed no new dialog.
		waitFor(() -> { idle(10); return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("宜搜 广告已成功接收")).count() == 2; });
		assertSame(d, ShadowDialog.getLatestDialog());
		// Only an explicit show puts a new ysou dialog up.
		MySDK.getSDK().showPopAd(a, false, true, true);
		assertNotSame(d, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
