package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.callevex.ads.MyJsonUtil;
import com.callevex.util.Configure;
import com.callevex.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the job tests share: a clean start, waiting on worker threads, the stand-in's answers. */
public class Jobs {
	/** Starts the stand-in server and forgets what Configure and the files kept from an earlier test. */
	public static void reset() {
		StandInServer.start();
		// Forgets earlier requests, though late ones from an earlier test may still arrive.
		StandInServer.clear();
		Configure.appCtx = null;
		// Files that are missing are simply skipped.
		for (String f : new String[] { Utils.FILE_SETTING_OBJ, Utils.FILE_ADDATA_OBJ, Utils.getIDStoragePath() }) new File(f).delete();
		Configure.initConfigParams(new HashMap<String, Object>());
	}

	public static void waitFor(BooleanSupplier c) throws InterruptedException {
		// Up to 100 polls of 100 ms. The final check is asserted, so a timeout fails the test.
		for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(c.getAsBoolean());
	}

	public static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Whether the stand-in server got a request starting with s ("GET /api?..."). */
	public static boolean asked(String s) {
		return StandInServer.requests().stream().anyMatch(r -> r.startsWith(s));
	}

	/** Sets static field name of c (a singleton, a flag) to v. */
	public static void set(Class<?> c, String name, Object v) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// The field must be static; null is passed as the instance.
		f.set(null, v);
	}

	/** Whether such a request came over HTTPS. */
	public static boolean askedSecurely(String s) {
		return StandInServer.secureRequests().stream().anyMatch(r -> r.startsWith(s));
	}

	/** Sets an online parameter where the Umeng stand-in keeps them. */
	public static void umeng(String k, String v) {
		RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", 0).edit().putString(k, v).commit();
	}

	/** The class name (or action) of the next activity a started, null if none. */
	public static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Implicit intents have no component, so their action is given, as with LEADERBOARDS.
		return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
	}

	/** The stand-in's login answer as Configure receives it. */
	public static HashMap<String, Object> loginAnswer() {
		try {
			return MyJsonUtil.toMap(new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/login.json").toPath()), "UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
