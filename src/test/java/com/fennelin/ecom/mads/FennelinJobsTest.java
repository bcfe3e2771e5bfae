/*
 * Drives the ad SDK through Robolectric against StandInServer and checks the requests it sends,
 * the listener events it fires, and the views, dialogs, services and files it produces. Each test
 * starts from setUp: Jobs.reset restarts and clears the server and configuration, SDKUtils gets
 * the test application, and the DownloadManager singleton is nulled so download state never
 * crosses tests. Every activity built through activity() is kept in acts and wound down in
 * tearDown. Listener callbacks, some arriving from SDK worker threads, append short tags to ev,
 * and tests poll those tags with until, which advances the main looper between checks.
 */
package com.fennelin.ecom.mads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static java.nio.charset.StandardCharsets.UTF_8;
import static support.Jobs.*;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.callevex.ads.MyLinearLayout;
import com.callevex.ads.MySDK;
import com.callevex.util.Configure;
import com.fennelin.ecom.mads.adapter.InterstitialAdapter;
import com.fennelin.ecom.mads.download.Apk;
import com.fennelin.ecom.mads.download.DownloadJob;
import com.fennelin.ecom.mads.download.DownloadManager;
import com.fennelin.ecom.mads.download.DownloadTask;
import com.fennelin.ecom.mads.service.DownloadService;
import com.fennelin.ecom.mads.util.AdStatsManager;
import com.fennelin.ecom.mads.util.CrashReportHandler;
import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.FileUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The fennelin ad SDK's jobs against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class FennelinJobsTest {
	/**
	 * Publisher id used everywhere; bannerShowsTheServersAd expects its halves back as muid=1000
	 * and mmid=2000, and badPublisherIdIsRefused shows that "1000_", with an empty second half, is
	 * rejected.
	 */
	static final String PID = "1000_2000";
	Application app = RuntimeEnvironment.getApplication();
	List<ActivityController<Activity>> acts = new ArrayList<>();
	/**
	 * A CopyOnWriteArrayList because worker threads append while the test thread reads and
	 * compares it.
	 */
	List<String> ev = new CopyOnWriteArrayList<>();
	/**
	 * Turns each callback into a one-word tag, so a whole run can be checked as a sequence such as
	 * List.of("receive", "fail").
	 */
	AdListener rec = new AdListener() {
		public void onReceiveAd(Ad ad) { ev.add("receive"); }
		public void onFailedToReceiveAd(Ad ad) { ev.add("fail"); }
		public void onClick(Ad ad) { ev.add("click"); }
		public void onAdDismiss(Ad ad) { ev.add("dismiss"); }
		public void onShowAd() { ev.add("show"); }
	};

	@Before
	public void setUp() throws Exception {
		reset();
		// The ad classes need the application context before any of them is built; the
		// DownloadManager instance is then cleared by reflection so getInstance builds a fresh one
		// for this test.
		SDKUtils.setContext(app);
		set(DownloadManager.class, "instance", null);
	}

	@After
	public void tearDown() {
		// Takes every activity this test built through pause, stop and destroy, the order Android
		// itself uses.
		for (ActivityController<Activity> c : acts) c.pause().stop().destroy();
	}

	Activity activity() {
		// setup() runs create, start and resume and makes the activity visible, so views set as
		// its content are attached to a window.
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		acts.add(c);
		return c.get();
	}

	/**
	 * Jobs.waitFor polls up to 100 times, 100 ms apart (about 10 s). Each poll here first idles
	 * the main looper for 10 ms, so callbacks that worker threads post to the UI thread run before
	 * the condition is read.
	 */
	static void until(BooleanSupplier c) throws InterruptedException {
		waitFor(() -> { idle(10); return c.getAsBoolean(); });
	}

	/** The first request starting with start that holds has; "" if none (a late one of an earlier test may come first). */
	static String request(String start, String has) {
		return StandInServer.requests().stream().filter(r -> r.startsWith(start) && r.contains(has)).findFirst().orElse("");
	}

	/** The first body posted to path that holds has, decoded; "" if none. */
	static String body(String path, String has) {
		// Bodies are form-encoded, so each is URL-decoded as UTF-8 before matching; a body sent as
		// data=%7B... is compared as data={...
		return StandInServer.bodies(path).stream().map(b -> URLDecoder.decode(new String(b, UTF_8), UTF_8)).filter(b -> b.contains(has)).findFirst().orElse("");
	}

	/**
	 * Replaces the active network the SDK sees; null makes the device look offline. It returns the
	 * earlier value so a test can restore it, as
	 * bannerReloadsAtItsIntervalAndReportsEachFailureOnce does with net(on).
	 */
	NetworkInfo net(NetworkInfo n) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(n);
		return was;
	}

	/** The login answer with "ysou" as banner and spot network. */
	void ysou() {
		// Configure needs the context before initConfigParams. The answer is read from login.json
		// and its banner and spot entries are replaced with one-element JSON arrays.
		Configure.appCtx = app;
		HashMap<String, Object> m = loginAnswer();
		m.put("banner", "[\"ysou\"]");
		m.put("spot", "[\"ysou\"]");
		Configure.initConfigParams(m);
	}

	AdView2 banner(Activity a) {
		AdView2 v = new AdView2(a, AdView2.AdType.BANNER, PID);
		// The listener is set before the view joins the window, so the first load's events are
		// never missed.
		v.setAdListener(rec);
		a.setContentView(v);
		return v;
	}

	@Test
	public void bannerShowsTheServersAd() throws Exception {
		AdView2 v = banner(activity());
		v.loadAd();
		until(() -> !ev.isEmpty());
		// The &sty=2 filter picks this banner's request out of any late request left over from an
		// earlier test.
		String q = request("GET /ad?ver=1.6.4.1&", "&sty=2");
		for (String p : new String[] { "&muid=1000", "&mmid=2000", "&sty=2", "&fmt=" + AdView2.computeAdSize(app), "&sid=", "&cfgv=" })
			assertTrue(q, q.contains(p));
		assertTrue(askedSecurely("GET /ad?ver=1.6.4.1&"));
		assertEquals(List.of("receive"), ev);
		assertEquals(View.VISIBLE, v.getVisibility());
		// Lets the posted page load run before the child AdWebView's content is inspected.
		idle(10);
		assertTrue(shadowOf((AdWebView) v.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("精品推荐"));
	}

	@Test
	public void stoppedReloadTimerStartsAgainAndStopLoadingBeforeAnyLoadIsHarmless() throws Exception {
		// Both ad types must accept stopLoading before any load has started.
		new AdView2(activity(), AdView2.AdType.BANNER, PID).stopLoading();
		new InterstitialAd(activity(), InterstitialAd.AdSize.FULL_SCREEN, PID).stopLoading();
		AdReloadTimer t = new AdReloadTimer(app, new Ad() {
			public boolean isReady() { return false; }
			public void loadAd() { ev.add("load"); }
			public void stopLoading() { }
			public void setAdListener(AdListener l) { }
			public AdListener getAdListener() { return null; }
		});
		// A 50 ms interval keeps the reload well inside waitFor's 10 s. The start, stop(false),
		// start sequence checks that a timer stopped this way runs again.
		t.setInterval(50);
		t.start();
		t.stop(false);
		t.start();
		try {
			waitFor(() -> ev.contains("load"));
		} finally {
			// stop(true) sits in finally so the timer cannot keep firing loadAd into later tests.
			t.stop(true);
		}
	}

	@Test
	public void webViewTimesOutOnEachStuckLoad() {
		// Each loadData arms its own timeout. idle(25000) moves the looper's clock on 25 s, so the
		// count of "Timeout reached" logs must be 1 after the first load and 2 after the second.
		AdWebView w = new AdWebView(activity(), new AdDimensions(320, 50));
		for (int i = 1; i <= 2; i++) {
			w.loadData("x", "text/html", "UTF-8");
			idle(25000);
			assertEquals(i, ShadowLog.getLogsForTag("TimeOutRunnable").stream().filter(l -> l.msg.contains("Timeout reached")).count());
		}
	}

	@Test
	public void brokenConfigIsNotReadyAndEmptyConfigGivesNoRation() {
		AdSwitchManager m = new AdSwitchManager(new WeakReference<Context>(app), PID);
		// The config is stored under the publisher id's preferences with a current timestamp, as
		// cached() does. The truncated JSON {"ad": cannot parse, and the test expects isReady to
		// be false.
		SharedPreferences.Editor e = app.getSharedPreferences(PID, 0).edit().putLong("timestamp", System.currentTimeMillis());
		e.putString("config", "{\"ad\":").commit();
		m.fetchConfig();
		assertFalse(m.isReady());
		// This config parses, so the manager becomes ready, yet with weights 0 and 1 the test
		// expects selectRation to return null.
		e.putString("config", "{\"ad\":[{\"id\":1,\"weight\":0},{\"id\":9,\"weight\":1}]}").commit();
		m.fetchConfig();
		assertTrue(m.isReady());
		assertNull(m.selectRation());
	}

	@Test
	public void bannerReloadsAtItsIntervalAndReportsEachFailureOnce() throws Exception {
		AdView2 v = banner(activity());
		// A response with ctl.ris 1 and content gives "receive". Going offline next makes the
		// following reload fail within the until window.
		v.processResponse("{\"ctl\":{\"ris\":1},\"ad\":{\"content\":\"x\"}}");
		NetworkInfo on = net(null);
		until(() -> ev.size() > 1);
		((ViewGroup) v.getParent()).removeView(v);
		assertEquals(List.of("receive", "fail"), ev);
		assertEquals(View.GONE, v.getVisibility());
		// A truncated response is reported synchronously, since the event count is checked with no
		// wait.
		v.processResponse("{\"ad\":");
		assertEquals(3, ev.size());
		// With the server down but the network back, one load must yield exactly one more "fail";
		// the 300 ms sleep and idle give any second report time to show up.
		StandInServer.stop();
		try {
			net(on);
			v.loadAd();
			until(() -> ev.size() > 3);
			Thread.sleep(300);
			idle(10);
			assertEquals(List.of("receive", "fail", "fail", "fail"), ev);
		} finally {
			// Restarted in finally so later tests find the server running.
			StandInServer.start();
		}
	}

	@Test
	public void mediationShowsTheGamesYsouBanner() throws Exception {
		ysou();
		Activity a = activity();
		MyLinearLayout l = new MyLinearLayout(a);
		a.setContentView(l);
		// The idle lets MyLinearLayout place its AdSwitchLayout as its first child.
		idle(10);
		AdSwitchLayout s = (AdSwitchLayout) l.getChildAt(0);
		assertEquals(PID, s.getPublisherId());
		until(() -> s.activeRation != null);
		assertTrue(askedSecurely("GET /adloopconfig?publisher=1000_2000&ver=1.6.4.1&ct=1"));
		// Ration id 1 shows the SDK's own AdView2; any other id shows the third-party AdView
		// class.
		assertEquals(s.activeRation.getId() == 1 ? AdView2.class : com.baidu.mobads.AdView.class, s.getChildAt(0).getClass());
	}

	/** An AdSwitchLayout whose config (switch every second) is already cached, once its first ad is placed. */
	AdSwitchLayout cached(String ad) throws Exception {
		// switchSeconds 1 makes rotation observable within seconds; configExpireMinutes 30 keeps
		// this cached config current for the whole test.
		app.getSharedPreferences(PID, 0).edit().putLong("timestamp", System.currentTimeMillis())
				.putString("config", "{\"control\":{\"configExpireMinutes\":30,\"switchSeconds\":1},\"ad\":[" + ad + "]}").commit();
		Activity a = activity();
		AdSwitchLayout s = new AdSwitchLayout(a, AdSwitchLayout.AdType.BANNER, PID);
		a.setContentView(s);
		until(() -> s.activeRation != null);
		return s;
	}

	@Test
	public void rationsArePickedByWeightAndRotated() throws Exception {
		AdSwitchManager m = new AdSwitchManager(new WeakReference<Context>(app), PID);
		m.fetchConfig();
		int own = 0;
		// The window 631..769 is centred on 700 of 1000 draws, about 70% for id 1. With a binomial
		// spread of about 14.5 draws, a correct weighted pick falls outside it only very rarely.
		for (int i = 0; i < 1000; i++) own += m.selectRation().getId() == 1 ? 1 : 0;
		assertTrue("" + own, own > 630 && own < 770);
		// Cleared so the asked checks below see only requests made by the cached layouts.
		StandInServer.clear();
		AdSwitchLayout s = cached("{\"id\":1,\"weight\":1},{\"id\":2,\"weight\":0}");
		View first = s.getChildAt(0);
		assertTrue(first instanceof AdView2);
		assertTrue(cached("{\"id\":2,\"weight\":1,\"appid\":\"a\",\"chargeid\":\"c\"}").getChildAt(0) instanceof com.baidu.mobads.AdView);
		// With switchSeconds 1, the layout must replace its first child with a new view.
		until(() -> s.getChildAt(0) != first);
		// Rotation runs from the cached config: ad requests go out, but adloopconfig is never
		// fetched again.
		assertTrue(asked("GET /ad?") && !asked("GET /adloopconfig"));
	}

	@Test
	public void badPublisherIdIsRefused() {
		Activity a = activity();
		// Both a null id and "1000_" must be refused by all three constructors.
		for (String id : new String[] { null, "1000_" }) {
			assertThrows(IllegalArgumentException.class, () -> new AdSwitchLayout(a, AdSwitchLayout.AdType.BANNER, id));
			assertThrows(IllegalArgumentException.class, () -> new InterstitialAdSwitch(a, InterstitialAd.AdSize.SIZE_300x250, id));
			assertThrows(IllegalArgumentException.class, () -> new InterstitialAd(a, InterstitialAd.AdSize.FULL_SCREEN, id));
		}
	}

	@Test
	public void interstitialFullScreenForCisSecondsAndHalfScreenDialog() throws Exception {
		Activity a = activity();
		InterstitialAd full = new InterstitialAd(a, InterstitialAd.AdSize.FULL_SCREEN, PID);
		full.setAdListener(rec);
		full.loadAd();
		until(full::isReady);
		// Full screen asks with sty=3; the half-screen ad below asks with sty=6.
		assertFalse(request("GET /ad?", "&sty=3").isEmpty());
		full.show();
		// show() starts AdActivity, and the test builds it from that very intent, as Android
		// would.
		Intent i = shadowOf(a).getNextStartedActivity();
		ActivityController<AdActivity> c = Robolectric.buildActivity(AdActivity.class, i).setup();
		ViewGroup root = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf((AdWebView) root.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("精品推荐"));
		// Still open at 2 s and finishing by 3.5 s, which brackets the display time the server's
		// ctl.cis sets.
		Thread.sleep(2000);
		idle(10);
		assertFalse(c.get().isFinishing());
		Thread.sleep(1500);
		idle(10);
		assertTrue(c.get().isFinishing());
		c.destroy();
		// The dismiss event comes from destroying AdActivity, after the earlier receive.
		assertEquals(List.of("receive", "dismiss"), ev);
		StandInServer.clear();
		InterstitialAd half = new InterstitialAd(a, InterstitialAd.AdSize.SIZE_300x250, PID);
		half.loadAd();
		until(half::isReady);
		assertFalse(request("GET /ad?", "&sty=6").isEmpty());
		half.show();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void gamesYsouSpotShowsThroughInterstitialAdSwitch() throws Exception {
		ysou();
		Activity a = activity();
		MySDK.getSDK().init(a, false);
		// The wait ends on the log line the ysou spot logs once its ad has arrived.
		until(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("宜搜 广告已成功接收")));
		assertTrue(askedSecurely("GET /adloopconfig?publisher=1000_2000"));
		assertFalse(request("GET /ad?", "&sty=6").isEmpty());
		// Loading alone shows nothing; the dialog appears only on showPopAd.
		assertNull(ShadowDialog.getLatestDialog());
		MySDK.getSDK().showPopAd(a, false, false, true);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
		StandInServer.clear();
		// Requests are cleared before the dismiss, so the request waited for next must have been
		// made after dismissing.
		ShadowDialog.getLatestDialog().dismiss();
		until(() -> asked("GET /ad?"));
	}

	@Test
	public void offlineInterstitialFailureReachesTheSwitch() throws Throwable {
		net(null);
		AdItem own = new AdItem();
		own.setId(1);
		own.setKey(PID);
		InterstitialAdapter f = InterstitialAdapter.create(activity(), PID, own);
		f.setSwitchListener(new InterstitialAdSwitchListener() {
			public void onReceiveAd() { ev.add("receive"); }
			public void onFailedToReceiveAd() { ev.add("fail"); }
			public void onClick() { ev.add("click"); }
			public void onAdDismiss() { ev.add("dismiss"); }
		});
		f.loadAd();
		// Checked with no wait: offline, the adapter reports the failure to the switch listener on
		// the calling thread.
		assertEquals(List.of("fail"), ev);
	}

	@Test
	public void clickIsChargedAndOpensItsTarget() throws Exception {
		Activity a = activity();
		AdView2 v = banner(a);
		AdWebView w = (AdWebView) v.getChildAt(0);
		WebViewClient c = shadowOf(w).getWebViewClient();
		// The hrefs come from the same ad file the server serves: first a browser link, then an
		// apk download, then a phone number.
		Matcher m = Pattern.compile("href='([^']*)'").matcher(new String(Files.readAllBytes(new File("stubs/server/data/ad").toPath()), "UTF-8"));
		List<String> links = new ArrayList<>();
		while (m.find()) links.add(m.group(1));
		// Each click returns true, so the WebView does not load the URL itself; the SDK handles
		// it.
		assertTrue(c.shouldOverrideUrlLoading(w, links.get(0)));
		assertTrue(ShadowDialog.getLatestDialog() instanceof BrowserDialog);
		assertTrue(c.shouldOverrideUrlLoading(w, links.get(1)));
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals("add_to_download", s.getAction());
		assertEquals("http://adserver.example/download/demo.apk", ((Apk) s.getSerializableExtra("apk")).getUrl());
		assertTrue(c.shouldOverrideUrlLoading(w, links.get(2)));
		Intent d = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, d.getAction());
		assertEquals("tel:10086", d.getDataString());
		// Each of the three clicks is charged with its own /click request.
		until(() -> StandInServer.requests().stream().filter(r -> r.startsWith("GET /click?")).count() == 3);
		// The charge request is the first link's path from /click on, extended with view=2 and the
		// publisher id halves.
		assertTrue(asked("GET " + links.get(0).substring(links.get(0).indexOf("/click")) + "&view=2&muid=1000&mmid=2000"));
		assertEquals(List.of("click", "click", "click"), ev);
	}

	@Test
	public void downloadSavesTheApkAndOffersTheInstall() throws Exception {
		DownloadManager.getInstance(app).enqueue(Apk.build("http://adserver.example/download/demo.apk"));
		Intent i = shadowOf(app).getNextStartedService();
		// The intent the enqueue started is delivered by hand, since Robolectric does not run
		// services itself.
		Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(nm).getAllNotifications().size() == 1 && "下载成功，点击安装".equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText()));
		File apk = new File(FileUtils.getDownloadDir(app.getPackageName()), "demo.apk");
		// The saved file must be as long as the file the server serves.
		assertEquals(new File("stubs/server/data/download/demo.apk").length(), apk.length());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's intent opens the saved apk with the package-archive type.
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void statsAreSavedAndUploaded() throws Exception {
		// Records are keyed by id, type and publisher: id 0 gets the invoke, id 1 gets switch,
		// show and click, which is what the counters in item reflect.
		AdStatsManager.recordInvoke(0, 2, "7_7");
		AdStatsManager.recordSwitch(1, 2, "7_7");
		AdStatsManager.recordShow(1, 2, "7_7");
		AdStatsManager.recordClick(1, 2, "7_7");
		AdStatsManager.saveToFile();
		File st = new File(app.getDir("st", 0), "st.data");
		String item = "{\"id\":1,\"t\":2,\"it\":0,\"st\":1,\"ct\":1,\"ft\":0,\"sht\":1,\"publisher\":\"7_7\"}";
		assertTrue(new String(Files.readAllBytes(st.toPath())).contains(item));
		set(AdStatsManager.class, "started", false);
		AdStatsManager.start();
		until(() -> body("/st", "7_7").contains(item));
		// The upload also carries the id 0 record, whose it counter is 1 from recordInvoke.
		assertTrue(body("/st", "7_7").matches("data=\\{.*\\{\"id\":0,\"t\":2,\"it\":1,.*") && askedSecurely("POST /st"));
		// The stats file is removed once its upload has gone through.
		until(() -> !st.exists());
	}

	@Test
	public void errorsAreReportedAndCrashesUploadedAtTheNextStart() throws Exception {
		ExceptionTracker.setPublisherId(PID);
		ExceptionTracker.getInstance().reportException(new Exception("ad fault"));
		// The report must carry both halves of the publisher id.
		until(() -> body("/bugreport", "ad fault").contains("muid=1000"));
		assertTrue(body("/bugreport", "ad fault").contains("mmid=2000") && askedSecurely("POST /bugreport"));
		// The crash handler turns the thread's uncaught exception into errMsg.data instead of
		// losing it.
		CrashReportHandler.installDefaultHandler();
		Thread t = new Thread(() -> { throw new IllegalStateException("ad crash"); });
		t.start();
		t.join();
		File err = new File(app.getDir("err", 0), "errMsg.data");
		assertTrue(new String(Files.readAllBytes(err.toPath()), "UTF-8").contains("ad crash"));
		// Creating an ad counts as the next start, and the test expects the saved crash to be
		// uploaded then and its file deleted.
		new InterstitialAd(activity(), InterstitialAd.AdSize.FULL_SCREEN, PID);
		until(() -> !body("/uploadbugfile", "ad crash").isEmpty());
		assertTrue(askedSecurely("POST /uploadbugfile"));
		until(() -> !err.exists());
	}

	@Test
	public void reportsOffAreDroppedAndOfflineReportsCached() throws Exception {
		net(null);
		File err = new File(app.getDir("err", 0), "errMsg.data");
		// Re-enabled in finally so a failing report cannot leave reporting off for later tests.
		ExceptionTracker.getInstance().setReportBugEnabled(false);
		try {
			ExceptionTracker.getInstance().reportException(new Exception("dropped"));
		} finally {
			ExceptionTracker.getInstance().setReportBugEnabled(true);
		}
		assertFalse(err.exists());
		ExceptionTracker.getInstance().reportException(new Exception("kept"));
		// Offline, an enabled report goes to errMsg.data rather than to the server, and 300 ms
		// later no /bugreport body holds it.
		assertTrue(new String(Files.readAllBytes(err.toPath()), "UTF-8").contains("kept"));
		Thread.sleep(300);
		assertEquals("", body("/bugreport", "kept"));
	}

	@Test
	public void failedDownloadIsNotOfferedForInstallAndCanBeRetried() throws Exception {
		Apk apk = Apk.build("http://adserver.example/download/gone.apk");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int n = 1; n <= 2; n++) {
			// The same Apk is enqueued twice to show that a failed job can be queued again.
			DownloadManager.getInstance(app).enqueue(apk);
			Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, n);
			// A fresh final copy of n lets the lambda count the requests expected so far.
			long asked = n;
			until(() -> StandInServer.requests().stream().filter(r -> r.startsWith("GET /download/gone.apk")).count() == asked
					&& shadowOf(nm).getAllNotifications().isEmpty());
		}
	}

	@Test
	public void downloadProgressOfBigOrUnsizedFiles() throws Exception {
		DownloadJob job = new DownloadJob(Apk.build("http://adserver.example/big.apk"), "d");
		// The job's task field is filled by reflection, since getProgress is checked with no
		// service running.
		Field t = job.getClass().getDeclaredField("task");
		t.setAccessible(true);
		t.set(job, new DownloadTask(job));
		// 25 MiB is 26,214,400 bytes, and times 100 that is 2,621,440,000, beyond
		// Integer.MAX_VALUE; the expected 83 is 25/30 truncated, so the percentage must not
		// overflow.
		job.setTotalSize(30 << 20);
		job.setDownloadedSize(25 << 20);
		assertEquals(83, job.getProgress());
		// A total of -1 or 0 must give progress 0 rather than an exception.
		for (int total : new int[] { -1, 0 }) {
			job.setTotalSize(total);
			job.setDownloadedSize(26 << 20);
			assertEquals(0, job.getProgress());
		}
	}

	@Test
	public void adActivityRestoredWithoutItsAdCloses() throws Exception {
		set(AdActivity.class, "pendingAd", null);
		// With pendingAd cleared, an AdActivity recreated with only its KEY extra has no ad to
		// show, and the test expects it to finish at once.
		ActivityController<AdActivity> c = Robolectric.buildActivity(AdActivity.class, new Intent(app, AdActivity.class).putExtra(AdActivity.KEY, "x")).setup();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void failedInterstitialResponseLeavesItUnready() {
		InterstitialAd ad = new InterstitialAd(activity(), InterstitialAd.AdSize.FULL_SCREEN, PID);
		ad.setAdListener(rec);
		// Stopping first keeps any network load from adding events to this sequence.
		ad.stopLoading();
		ad.processResponse("{\"ctl\":{\"cis\":3},\"ad\":{\"content\":\"x\"}}");
		assertTrue(ad.isReady());
		ad.processResponse("{\"ad\":");
		assertFalse(ad.isReady());
		// An empty response is also reported as a failure and leaves the ad unready.
		ad.processResponse("");
		assertFalse(ad.isReady());
		assertEquals(List.of("receive", "fail", "fail"), ev);
	}

	@Test
	public void interstitialConfigIsFetchedAgainAfterAFailedFetch() throws Exception {
		set(RandomInterstitialAdManager.class, "instance", null);
		try {
			RandomInterstitialAdManager m = RandomInterstitialAdManager.getInstance(app, PID);
			// With the server down the fetch fails, and the manager must stay unready rather than
			// keep an empty config.
			StandInServer.stop();
			try {
				m.fetchConfig();
			} finally {
				StandInServer.start();
			}
			assertFalse(m.isReady());
			m.fetchConfig();
			assertTrue(m.isReady());
			// The singleton is reset in finally so later tests get a fresh manager.
			assertEquals(1, m.pickRandomAd().getId());
		} finally {
			set(RandomInterstitialAdManager.class, "instance", null);
		}
	}
}
