/*
 * Robolectric tests that run LoadingActivity, GameMain, AppList and BaseActivity, plus
 * ImageOperation, against the StandInServer on 127.0.0.1. They check which requests went out, what
 * Configure, Utils, Security and SeriaObject hold afterwards, and which activity was started.
 * setUp calls reset() before each test. Tests that stop the server or change the static
 * Configure.ISFORWARDLOGIN restore them in finally, because that state is shared by later tests.
 */
package com.callevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Jobs.*;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.ads.BPModel;
import com.callevex.ads.Security;
import com.callevex.base.BaseActivity;
import com.callevex.list.PMActivity;
import com.callevex.mylist.AppList;
import com.callevex.start.LoadingActivity;
import com.callevex.util.Configure;
import com.callevex.util.ImageOperation;
import com.callevex.util.SeriaObject;
import com.callevex.util.SharePresferencesUtils;
import com.callevex.util.Utils;
import com.game.combo.GameMain;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The core jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
	/**
	 * The Robolectric application, used for system services, resources and cache paths.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test, since Utils.adapterData and Configure's values are static and
		// would otherwise carry over between tests.
		reset();
	}

	/**
	 * The login must be a GET on /api carrying each of the eight listed query parameters. The
	 * answer is then traced into Utils' two adapter lists, Configure's offer, push, spot and
	 * push-rule data, and Security's keys. GameMain must be started after idle(3000).
	 */
	@Test
	public void splashLoginFillsConfigureAndOpensGameMain() throws Exception {
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(() -> SeriaObject.readLoginConfig() != null);
		// Takes the first request starting with "GET /api?", which is the login one.
		String login = StandInServer.requests().stream().filter(r -> r.startsWith("GET /api?")).findFirst().get();
		for (String p : new String[] { "action=login", "chanel=fruit", "userId=", "phoneType=", "fireware=", "screen=", "version=", "versionCode=" })
			assertTrue(login, login.contains(p));
		assertEquals(Arrays.asList("my"), Utils.adapterData);
		assertEquals(Arrays.asList("my", "my_full"), Utils.adapterData_spot);
		assertEquals("Fruit Link", Configure.getOfferAds(a).get(0).title);
		assertEquals(2, Configure.getPushAds(a).size());
		assertEquals("http://127.0.0.1/icons/f1.png", Configure.getSpotFullAds(a).get(0).fimage);
		assertEquals(720, Configure.getPushRule(a).intervalMinutes);
		assertEquals("http://127.0.0.1/more.html", Configure.getMoreUrl());
		assertTrue(Configure.isOpenPoint(a));
		assertEquals("bd_sid_1001", Security.getInstance().getApp_Sid());
		assertEquals("1000_2000", Security.getInstance().getYsouKey());
		assertEquals("", Security.getInstance().getCB_Id());
		idle(3000);
		assertEquals(GameMain.class.getName(), started(a));
	}

	/**
	 * With the active network set to null before setup, so onCreate already sees no network,
	 * nothing is started by 4000 ms but GameMain is by 5500 ms. No /api request is made.
	 */
	@Test
	public void splashWithoutNetworkOpensGameMainAfterFiveSeconds() {
		ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class);
		LoadingActivity a = c.get();
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		c.setup();
		idle(4000);
		assertNull(started(a));
		idle(1500);
		assertEquals(GameMain.class.getName(), started(a));
		assertFalse(asked("GET /api"));
	}

	/**
	 * With the server stopped, the real sleep gives the background login time to fail, and the
	 * failure is logged under the ">>>>>>>Login>>>>error>>" tag. GameMain is started once, and the
	 * second started(a) returning null checks there was no second start.
	 */
	@Test
	public void splashWithServerDownOpensGameMainOnce() throws Exception {
		StandInServer.stop();
		try {
			LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			Thread.sleep(1500);
			idle(10000);
			assertTrue(ShadowLog.getLogsForTag(">>>>>>>Login>>>>error>>").size() > 0);
			assertEquals(GameMain.class.getName(), started(a));
			assertNull(started(a));
		} finally {
			// Restarted in finally so later tests still have a server even if an assertion fails.
			StandInServer.start();
		}
	}

	/**
	 * After the login config is written, "activitAd myserver" must not be logged by 300 ms of real
	 * time plus 1800 ms of idle, but must be logged after a further 300 ms. That places activation
	 * about two seconds after login.
	 */
	@Test
	public void gameMainLoginActivatesOwnAdsTwoSecondsLater() throws Exception {
		Robolectric.buildActivity(GameMain.class).setup();
		waitFor(() -> SeriaObject.readLoginConfig() != null);
		Thread.sleep(300);
		idle(1800);
		assertFalse(ShadowLog.getLogsForTag("MySDK").stream().anyMatch(l -> l.msg.equals("activitAd myserver")));
		idle(300);
		assertTrue(ShadowLog.getLogsForTag("MySDK").stream().anyMatch(l -> l.msg.equals("activitAd myserver")));
	}

	/**
	 * An ad_json from umeng wins over the login answer. Its push_rule interval of 90 gives an
	 * alarm repeating every 90 × 60000 = 5,400,000 ms, and its empty banner list means "activitAd
	 * myserver" is never logged.
	 */
	@Test
	public void gameMainWithAdJsonKeepsItOverTheLoginAnswerAndActivatesNothing() throws Exception {
		Configure.initConfigParams(loginAnswer());
		umeng("ad_json", "{\"banner\":[],\"push_rule\":{\"delay\":5,\"interval\":90}}");
		Robolectric.buildActivity(GameMain.class).setup();
		assertEquals(90 * 60000, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().interval);
		waitFor(() -> asked("GET /api?"));
		Thread.sleep(500);
		idle(3000);
		assertFalse(ShadowLog.getLogsForTag("MySDK").stream().anyMatch(l -> l.msg.equals("activitAd myserver")));
	}

	/**
	 * An online ad_json sets adapterData to ["gdt","my"], the offers and the gdt id. Its offer and
	 * full-screen image URLs are saved into cacheDir/large under each URL's last path segment, so
	 * ".../icons/o1.png" becomes "o1.png".
	 */
	@Test
	public void onlineAdJsonIsAppliedAndImagesFetched() throws Exception {
		umeng("ad_json", "{\"banner\":[\"gdt\",\"my\"],\"spot\":[\"my\"],\"ids\":{\"gdt\":\"gdt_online\"},\"fulls\":[{\"fimage\":\"http://127.0.0.1/icons/f1.png\"}],"
				+ "\"offers\":[{\"title\":\"Online\",\"icon\":\"http://127.0.0.1/icons/o1.png\",\"simage\":\"http://127.0.0.1/icons/s1.png\"}]}");
		GameMain g = Robolectric.buildActivity(GameMain.class).setup().get();
		File large = new File(g.getCacheDir(), "large");
		waitFor(() -> new File(large, "o1.png").isFile() && new File(large, "s1.png").isFile() && new File(large, "f1.png").isFile());
		assertEquals(Arrays.asList("gdt", "my"), Utils.adapterData);
		assertEquals("Online", Configure.getOfferAds(g).get(0).title);
		assertEquals("gdt_online", Security.getInstance().getGdtAId());
		waitFor(() -> SeriaObject.readLoginConfig() != null);
	}

	/**
	 * The one-element array carries the ListView out of the lambda, which can only capture
	 * effectively final locals. The loop keeps idling the main looper 10 ms at a time until the
	 * adapter is set.
	 */
	void appList(ListView[] lv) throws Exception {
		AppList a = Robolectric.buildActivity(AppList.class).setup().get();
		lv[0] = a.findViewById(Utils.getfindId(a, "id_lv_offer"));
		waitFor(() -> { idle(10); return lv[0].getAdapter() != null; });
	}

	/**
	 * Offers come from three sources in turn. First the umeng "baseurl" JSON gives three rows with
	 * "Orange Jump" first. Next, with the request log cleared, a relaunch reads the cached list
	 * without asking for /offers.json. Last, with FILE_ADDATA_OBJ deleted and baseurl empty, the
	 * list falls back to Configure's login answer, "Fruit Link".
	 */
	@Test
	public void offerListFromBaseurlThenCacheThenConfigure() throws Exception {
		umeng("baseurl", "http://127.0.0.1/offers.json");
		ListView[] lv = new ListView[1];
		appList(lv);
		assertEquals(3, lv[0].getAdapter().getCount());
		assertEquals("Orange Jump", ((BPModel) lv[0].getAdapter().getItem(0)).title);
		// measure and layout with a 480 × 800 frame make the ListView create its child rows so
		// that getChildAt(0) exists.
		lv[0].measure(0, 0);
		lv[0].layout(0, 0, 480, 800);
		android.view.View row = lv[0].getChildAt(0);
		assertEquals("Orange Jump", ((TextView) row.findViewById(Utils.getfindId(app, "text_name"))).getText().toString());
		assertEquals("Install +40 " + app.getString(Utils.getStringId(app, "str_point_unit")),
				((TextView) row.findViewById(Utils.getfindId(app, "text_install_credit"))).getText().toString());
		ImageView icon = row.findViewById(Utils.getfindId(app, "image_icon"));
		waitFor(() -> { idle(10); return icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable; });
		StandInServer.clear();
		appList(lv);
		assertEquals("Orange Jump", ((BPModel) lv[0].getAdapter().getItem(0)).title);
		assertFalse(asked("GET /offers.json"));
		new File(Utils.FILE_ADDATA_OBJ).delete();
		umeng("baseurl", "");
		Configure.initConfigParams(loginAnswer());
		appList(lv);
		assertEquals("Fruit Link", ((BPModel) lv[0].getAdapter().getItem(0)).title);
	}

	/**
	 * ImageOperation reports false on success: the file is saved under its last path segment with
	 * the same length as the server's data file. A missing image returns true and leaves no file,
	 * and an empty URL also returns true.
	 */
	@Test
	public void imageFetchSucceedsOrFailsQuietly() {
		String dir = app.getCacheDir() + "/large/";
		new File(dir).mkdirs();
		assertFalse(ImageOperation.loadImageFromURLSource(app, "http://127.0.0.1/icons/a1.png", dir));
		assertEquals(new File("stubs/server/data/icons/a1.png").length(), new File(dir, "a1.png").length());
		assertTrue(ImageOperation.loadImageFromURLSource(app, "http://127.0.0.1/icons/none.png", dir));
		assertFalse(new File(dir, "none.png").exists());
		assertTrue(ImageOperation.loadImageFromURLSource(app, "", dir));
	}

	/**
	 * With activity checks on and PMActivity's component removed, spendChannelPoints shows a
	 * dialog. Its neutral button downloads /wallpaper/files/apk/channel.apk into
	 * getApkStoragePath() as channel_plugin.apk and then starts an intent with the package-archive
	 * MIME type on that file. The saved file must match the server's copy in length.
	 */
	@Test
	public void pluginInstallDownloadsThroughProxy() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, PMActivity.class));
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		a.spendChannelPoints(a, "spend", 10);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		File apk = new File(Utils.getApkStoragePath(), "channel_plugin.apk");
		apk.delete();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(10);
		waitFor(() -> asked("GET /wallpaper/files/apk/channel.apk"));
		waitFor(() -> { idle(10); return shadowOf(a).peekNextStartedActivity() != null; });
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(apk.getPath(), i.getData().getPath());
		assertEquals(new File("stubs/server/data/wallpaper/files/apk/channel.apk").length(), apk.length());
	}

	/**
	 * There is no lock before the login answer. After it, isLock(false) is true, and isLock(true)
	 * is false for three calls and true on the fourth. Storing points under the package name
	 * through SharePresferencesUtils clears both.
	 */
	@Test
	public void pointsLock() {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		assertFalse(a.isLock(false));
		Configure.initConfigParams(loginAnswer());
		assertTrue(a.isLock(false));
		for (int i = 0; i < 3; i++) assertFalse(a.isLock(true));
		assertTrue(a.isLock(true));
		SharePresferencesUtils.putPoints(a, a.getPackageName());
		assertFalse(a.isLock(false));
		assertFalse(a.isLock(true));
	}

	/**
	 * With MY_SERVER_URL set in the app's metadata and ISFORWARDLOGIN off, the splash asks
	 * /more.html?. That answer is not JSON, yet GameMain is still started after idle(3500). The
	 * flag is static, so finally turns it back on.
	 */
	@Test
	public void splashWithoutForwardOpensGameMainWhenLoginAnswerIsNoJson() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("MY_SERVER_URL", "http://127.0.0.1/more.html");
		Configure.ISFORWARDLOGIN = false;
		try {
			LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			waitFor(() -> asked("GET /more.html?"));
			Thread.sleep(500);
			idle(3500);
			assertEquals(GameMain.class.getName(), started(a));
		} finally {
			Configure.ISFORWARDLOGIN = true;
		}
	}
}
