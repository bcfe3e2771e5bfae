/*
 * Launches LoadingActivity with the launcher intent, lets it run against StandInServer, and prints
 * the content tree of the splash and of the activity it forwards to, plus any dialog on top and
 * the requests the server received. run advances the main looper alongside real sleeps until an
 * activity start appears, show prints an activity's class and content, and dump walks visible
 * views depth first, indenting each level.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callevex.ads.MyLinearLayout;
import com.callevex.start.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.LinkedHashSet;

import standin.StandInServer;

/** The program's start (README): launches the app as Android launches its launcher activity and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {
	@Test
	public void start() throws Exception {
		StandInServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), LoadingActivity.class.getName());
		Activity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		show(splash);
		Intent next = run(100);
		System.out.println("splash forwards to: " + (next == null ? "nothing" : next.getComponent().getClassName()));
		// A splash that forwards nowhere within about 10 s ends the run after printing that.
		if (next == null) return;
		// The forwarded activity is built from the class its intent names and receives that
		// intent, as Android would deliver it.
		Activity game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// About 3 s more lets the game's own start-up work run before its tree is printed.
		Intent then = run(30);
		show(game);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("dialog over it:");
			dump(d.getWindow().getDecorView(), "  ");
		}
		if (then != null) System.out.println("it then starts: " + then);
		// The LinkedHashSet drops repeated requests and keeps the order they first arrived in.
		System.out.println("stand-in server got: " + new LinkedHashSet<>(StandInServer.requests()));
	}

	/** Runs the main looper in step with real time (the login runs on a worker thread) until an activity is started. */
	private static Intent run(int steps) throws InterruptedException {
		Intent next = null;
		// Each step sleeps 100 ms of real time so worker threads progress, then idles 100 ms of
		// looper time; 100 steps is about 10 s, and the loop stops at the first started activity.
		for (int i = 0; i < steps && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return next;
	}

	private static void show(Activity a) {
		System.out.println("activity: " + a.getClass().getName());
		dump(a.findViewById(android.R.id.content), "  ");
	}

	private static void dump(View v, String pad) {
		// A hidden view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// The child count shows whether the banner holder actually received an ad view.
		String banner = v instanceof MyLinearLayout ? "  <- banner, " + ((ViewGroup) v).getChildCount() + " child(ren)" : "";
		System.out.println(pad + v.getClass().getName() + text + banner);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), pad + "  ");
	}
}
