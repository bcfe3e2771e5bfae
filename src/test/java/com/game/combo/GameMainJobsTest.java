/*
 * Calls GameMain's public methods the way the native game does, from a separate thread through
 * fromNative, then checks billing, leaderboard, achievement, online-parameter and banner behaviour
 * through Robolectric shadows. Submitted scores and unlocked achievements are read from the static
 * lists on Games.Leaderboards and Games.Achievements, which setUp clears along with
 * GameMain.isSign. tearDown returns PayConnect to unpaid, so a paid test cannot affect the next
 * one.
 */
package com.game.combo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Jobs.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.callevex.ads.MyLinearLayout;
import com.callevex.util.SharePresferencesUtils;
import com.google.android.gms.games.Games;
import com.wanpu.pay.PayConnect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/** GameMain's jobs, its public methods called as the native game calls them. */
@RunWith(RobolectricTestRunner.class)
public class GameMainJobsTest {
	/**
	 * The action started() returns for the leaderboard screen, whose intent names no component.
	 */
	static final String LEADERBOARDS = "com.google.android.gms.games.LEADERBOARDS";

	@Before
	public void setUp() {
		reset();
		GameMain.isSign = false;
		Games.Leaderboards.submitted.clear();
		Games.Achievements.unlocked.clear();
	}

	@After
	public void tearDown() {
		PayConnect.setPaidForTest(false);
	}

	static GameMain game() {
		return Robolectric.buildActivity(GameMain.class).setup().get();
	}

	static GameMain withPlayStore() {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.android.vending";
		// Installing a package named com.android.vending is what
		// rankLoginNeedsPlayStoreAndNoEarlierSignIn shows sign-in depends on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
		return game();
	}

	/** Runs r on a thread of its own, as the native game calls in, then lets the UI thread run what it posted. */
	static void fromNative(Runnable r) throws InterruptedException {
		Thread t = new Thread(r);
		t.start();
		t.join();
		// idle(0) runs only what the native call posted to the UI thread, without moving the
		// clock.
		idle(0);
	}

	static MyLinearLayout banner(GameMain a) {
		// Only direct children of the content view are searched; null means no banner was added,
		// as on a wide screen.
		ViewGroup content = a.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof MyLinearLayout) return (MyLinearLayout) content.getChildAt(i);
		return null;
	}

	@Test
	public void purchaseGoesThroughBillingAndFailsUnpaid() throws Exception {
		GameMain a = game();
		fromNative(() -> a.callPay(0x65));
		// Unpaid, the purchase still stores its action code but shows only the failure toast.
		assertEquals("30000811614404", SharePresferencesUtils.getStr(a, "action_code"));
		assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast("恭喜,成功获取道具!"));
	}

	@Test
	public void paidPurchaseGivesTheItemAtItsPrice() throws Exception {
		GameMain a = game();
		PayConnect.setPaidForTest(true);
		fromNative(() -> a.callPay(0x68));
		assertTrue(ShadowToast.showedToast("恭喜,成功获取道具!"));
		assertTrue(ShadowToast.showedToast("支付成功：30.0元"));
	}

	@Test
	public void testPurchaseShowsPriceDialogAndAnswersBothButtons() throws Exception {
		GameMain a = game();
		for (int b : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
			// The title echoes the argument passed, "提示101" for 101.
			fromNative(() -> a.callPayTest(101));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("需要2元购买补满生命值,点击确认购买?", shadowOf(d).getMessage().toString());
			assertEquals("提示101", shadowOf(d).getTitle().toString());
			// Both the negative and the neutral button must close the dialog.
			d.getButton(b).performClick();
			idle(0);
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void rankLoginSignsInAndOpensLeaderboards() throws Exception {
		GameMain a = withPlayStore();
		fromNative(() -> a.jniCall(3001));
		assertTrue(a.share.getBoolean("existsSign", false));
		assertEquals(LEADERBOARDS, started(a));
		// The leaderboard screen is started exactly once per request.
		assertNull(started(a));
		a.jniCallRank(60000, 3000, 200000);
		assertEquals(Arrays.asList("lb_easy=60000", "lb_normal=3000", "lb_head=200000"), Games.Leaderboards.submitted);
		// A score unlocks each threshold it exceeds: 60000 unlocks 50000 down to 5000, 3000
		// unlocks nothing, and 200000 unlocks all five.
		assertEquals(Arrays.asList("ach_50000", "ach_20000", "ach_10000", "ach_5000", "ach_105000", "ach_50000", "ach_20000", "ach_10000", "ach_5000"),
				Games.Achievements.unlocked);
		assertEquals(LEADERBOARDS, started(a));
	}

	@Test
	public void rankLoginNeedsPlayStoreAndNoEarlierSignIn() throws Exception {
		GameMain a = game();
		fromNative(() -> a.jniCall(3001));
		assertNull(started(a));
		GameMain b = withPlayStore();
		// An earlier sign-in recorded in existsSign stops the sign-in from running again.
		b.share.edit().putBoolean("existsSign", true).commit();
		fromNative(() -> b.jniCall(3001));
		assertNull(started(b));
		assertFalse(GameMain.isSign);
	}

	@Test
	public void rankWithoutSignInSignsInFirstAndSubmitsNothing() throws Exception {
		GameMain a = game();
		fromNative(() -> a.jniCallRank(60000, 3000, 200000));
		assertTrue(Games.Leaderboards.submitted.isEmpty());
		assertTrue(a.share.getBoolean("existsSign", false));
		assertEquals(LEADERBOARDS, started(a));
		assertNull(started(a));
	}

	@Test
	public void scoreUnlocksEveryAchievementItPasses() {
		GameMain a = game();
		a.share.edit().putBoolean("existsSign", true).commit();
		// Unlocks need a score strictly above the threshold: 105001 unlocks all five, 105000 four,
		// 50000 three, 20000 two, 10000 one and 5000 none, 15 in total.
		for (long s : new long[] { 105001, 105000, 50000, 20000, 10000, 5000 }) a.submitScore(1, s);
		assertEquals(Arrays.asList("ach_105000", "ach_50000", "ach_20000", "ach_10000", "ach_5000", "ach_50000", "ach_20000", "ach_10000", "ach_5000",
				"ach_20000", "ach_10000", "ach_5000", "ach_10000", "ach_5000", "ach_5000"), Games.Achievements.unlocked);
		// Each call submits its score once, whatever it unlocks.
		assertEquals(6, Games.Leaderboards.submitted.size());
	}

	@Test
	public void toSignWhileSignedInSignsOutAndInAgain() throws Exception {
		GameMain a = game();
		List<Boolean> states = new ArrayList<>();
		a.setCall(states::add);
		fromNative(a::toSign);
		fromNative(a::toSign);
		// The second toSign signs out and back in, so the callback sees false and then true.
		assertEquals(Arrays.asList(true, false, true), states);
		assertTrue(a.mHelper.isSignedIn());
	}

	@Test
	public void scoreRateIsTheOnlineParameter() {
		umeng("target_rate", "1.5");
		assertEquals(1.5f, game().getScoreRate(), 0f);
	}

	@Test
	public void nativeCallbacksReachTheRunningGame() {
		ActivityController<GameMain> c = Robolectric.buildActivity(GameMain.class).setup();
		c.pause().resume();
		// After pause and resume, rtnActivity returns the running activity, which native callbacks
		// rely on.
		assertSame(c.get(), GameMain.rtnActivity());
	}

	@Test
	public void bannerAtTheBottomWithOnlineAlpha() {
		umeng("b_alpha", "0.5");
		GameMain a = game();
		MyLinearLayout b = banner(a);
		assertEquals(0.5f, b.getAlpha(), 0f);
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) b.getLayoutParams();
		assertEquals(Gravity.CENTER | Gravity.BOTTOM, p.gravity);
		// The banner is 50 dp high, converted to pixels with the screen density.
		assertEquals((int) (50 * a.getResources().getDisplayMetrics().density), p.height);
	}

	@Test
	public void fallbacksWhenOnlineParametersAreNotNumbers() {
		umeng("target_rate", "x");
		umeng("b_alpha", "x");
		GameMain a = game();
		// Non-numeric parameters fall back to 1.1 for the score rate and 0.88 for the banner
		// alpha.
		assertEquals(1.1f, a.getScoreRate(), 0f);
		assertEquals(0.88f, banner(a).getAlpha(), 0f);
	}

	@Test
	public void noBannerOnAWideScreen() {
		// A 640 dp wide, 360 dp high screen is wide enough that no banner is added.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp");
		assertNull(banner(game()));
	}
}
