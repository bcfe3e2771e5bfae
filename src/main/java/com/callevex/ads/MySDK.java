/*
 * Single shared instance that carries the host game's calls to interstitial networks, to own-ad
 * pop-ups built from Configure's lists, and to the analytics agent. init records the host
 * Activity, and activitAd then creates a spot for each name in Utils.adapterData_spot. Every spot
 * made that way is kept in made, so onStart, onStop, onBackPressed and destory can reach the ones
 * needing those events. showPopAd walks the same name list round-robin through the shared spot and
 * hops cursors. Own-ad rotation and frequency counters are kept through SharePresferencesUtils
 * under their own keys.
 */
package com.callevex.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callevex.agent.AgentFactory;
import com.callevex.base.BaseActivity;
import com.callevex.log.MyLog;
import com.callevex.mylist.ExitListAdapter;
import com.callevex.mylist.MoreActivity;
import com.callevex.mylist.SmartListAdapter;
import com.callevex.spot.*;
import com.callevex.util.ADapter;
import com.callevex.util.AdCountCtr;
import com.callevex.util.Configure;
import com.callevex.util.PChannel;
import com.callevex.util.SharePresferencesUtils;
import com.callevex.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Facade of the ad SDK: spots, own pop-ups, exit, share, more, rate, push and lifecycle forwarding.
 * Spots are created with the Activity given to init (the host), never with the splash.
 */
public class MySDK {
	static final String TAG = "MySDK";
	private static final MySDK sdk = new MySDK();
	/**
	 * Supplies the frequencies that count uses for the rate prompt, the pause and result pop-ups,
	 * and the resume ad.
	 */
	AdCountCtr ctr = new AdCountCtr();
	/**
	 * Each spot getSpot returned, one entry per object; destory empties it.
	 */
	List<ISpot> made = new ArrayList<ISpot>();
	/**
	 * Set by init; activitAd only creates spots and startAirSmartWall only shows for this exact
	 * Activity.
	 */
	Activity host;
	/**
	 * The last exit dialog, kept so that a second exitAd does nothing while it is still showing.
	 */
	Dialog exit;
	/**
	 * spot is the round-robin cursor into adapterData_spot; starting at -1 makes the first pick
	 * index 0. hops counts entries tried in the current request.
	 */
	int spot = -1, hops;

	public static MySDK getSDK() {
		return sdk;
	}

	public void init(Activity act, boolean b) {
		// Must be set before activitAd so that its host check passes and the spots get created.
		host = act;
		activitAd(act, "init");
		AgentFactory.getAgent().onInit(act);
	}

	public void activitAd(Activity act, String source) {
		MyLog.d(TAG, "activitAd " + source);
		MyPushManager p = MyPushManager.getInstance();
		// Push scheduling runs for any Activity; only the spot creation below is limited to the
		// host.
		p.addTimePush(act);
		p.addDianjoyPush(act);
		p.addDydPush(act);
		// Creating the spots here registers them in made before the first showPopAd.
		if (act == host && Utils.adapterData_spot != null) for (String n : Utils.adapterData_spot) getSpot(act, n);
	}

	public boolean isActivit(Context ctx) {
		return SharePresferencesUtils.checks(ctx, ctx.getPackageName());
	}

	/** Entry of Utils.adapterData_spot -> spot; null for names without one. */
	ISpot getSpot(Activity a, String n) {
		ISpot s = null;
		// The full-image own spot is matched by name first; every other name goes through
		// ADapter.get.
		if (PChannel.S_MY_FULL.equalsIgnoreCase(n)) s = SpotMyFull.getSpots(a);
		else switch (ADapter.get(n)) {
		case myad:
			// Names that map to myad only yield SpotMy when they are null, B_MYAD or S_MY. Other
			// names return null, and showPopAd then skips them.
			if (n == null || ADapter.B_MYAD.equalsIgnoreCase(n) || PChannel.S_MY.equalsIgnoreCase(n)) s = SpotMy.getSpots(a);
			break;
		case xaps: s = Spots.getSpots(a); break;
		case admob: case admob_single: case google: s = SpotGoogle.getSpots(a); break;
		case bd: s = SpotBD.getSpots(a); break;
		case cb: s = SpotCB.getSpots(a); break;
		case cocoa: s = SpotCocoa.getSpots(a); break;
		case dyd: s = SpotDyd.getSpots(a); break;
		case gdt: s = SpotGdt.getSpots(a); break;
		case jy: s = SpotJy.getSpots(a); break;
		case juxiao: s = SpotJuxiao.getSpots(a); break;
		case smart: s = SpotSmart.getSpots(a); break;
		case ysou: s = SpotYs.getSpots(a); break;
		case zm: s = SpotZm.getSpots(a); break;
		}
		// getSpot runs on every activitAd and showPopAd, so contains keeps duplicates out of made.
		if (s != null && !made.contains(s)) made.add(s);
		return s;
	}

	/**
	 * Shows the next usable entry of Utils.adapterData_spot. primary true starts a request; a failover
	 * (primary false) goes on from there, and once every entry was tried the own spot shows.
	 */
	public void showPopAd(final Activity act, boolean p1, boolean p2, final boolean primary) {
		if (act == null || act.isFinishing()) return;
		// The cursors are only changed on the UI thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<String> l = Utils.adapterData_spot;
				int n = l == null ? 0 : l.size();
				// A failover keeps hops, so a chain of failovers stops after n tries in total.
				// Example with [a,b,c] and spot at 0: a primary call resets hops and tries b (hops
				// 1), then c (hops 2), then a (hops 3). Once all three are used, SpotMy shows.
				if (primary) hops = 0;
				ISpot s = null;
				while (s == null && hops < n) {
					hops++;
					s = getSpot(act, l.get(spot = (spot + 1) % n));
					// A spot that is not effective still uses up one try.
					if (s != null && !s.isEffective()) s = null;
				}
				// This fallback is also taken when the list is null or empty.
				if (s == null) s = SpotMy.getSpots(act);
				MyLog.d(TAG, "showPopAd primary:" + primary + " hops:" + hops + " " + s);
				try {
					// Failures are only logged.
					s.show(act);
				} catch (Exception e) {
					MyLog.d(TAG, "showPopAd", e);
				}
			}
		});
	}

	BPModel next(Context c, List<BPModel> l, String key) {
		// Reads the stored counter, stores it plus one, and picks counter mod size. With a stored
		// 7 and 3 ads, index 1 is picked and 8 is stored. The list must not be empty, which both
		// callers check.
		int i = SharePresferencesUtils.get(c, key);
		SharePresferencesUtils.put(c, key, i + 1);
		return l.get(i % l.size());
	}

	/** Shows a PubDialog pop-up: a click or a touch on the panel opens the ad, close dismisses. */
	void pop(final Activity act, PubDialog p, final BPModel b, final Dialog d) {
		p.setOnPopDialogListener(new PubDialog.PopDialogListener() {
			public void dialogClick() {
				// Dismissing before open means the pop-up is gone when MoreActivity starts.
				d.dismiss();
				open(act, b);
			}

			public void dialogClose() {
				d.dismiss();
			}

			public void dialogTouchPanel() {
				dialogClick();
			}
		});
		d.show();
	}

	public void toSpot(Activity act) {
		List<BPModel> l = Configure.getOfferAds(act);
		if (l.isEmpty() || act.isFinishing()) return;
		BPModel b = next(act, l, "spot_index");
		PubDialog p = new PubDialog(act);
		// An simage longer than 10 characters counts as a usable image, so the image pop-up is
		// used; otherwise the text pop-up is used.
		pop(act, p, b, b.simage.length() > 10 ? p.getPopDialogImg(act, b) : p.getPopDialog(act, b));
	}

	/** The "init" calls come from splash and start-up: they only fetch the image for later. */
	public void toSpotFullImg(Activity act, String tag) {
		List<BPModel> l = Configure.getSpotFullAds(act);
		MyLog.d(TAG, "toSpotFullImg " + tag + " ads:" + l.size());
		if (l.isEmpty() || act.isFinishing()) return;
		PubDialog p = new PubDialog(act);
		// For "init" tags no dialog appears. Only the full images of all ads are loaded.
		if (tag.startsWith("init")) {
			for (BPModel b : l) if (b.fimage.length() > 10) p.loadIconData(null, b.fimage);
		} else {
			// Uses its own counter, so it rotates independently of toSpot.
			BPModel b = next(act, l, "full_index");
			pop(act, p, b, p.getPopFullImg(act, b));
		}
	}

	public void startAirSmartWall(final Activity act) {
		final List<BPModel> l = Configure.getOfferAds(act);
		// Shows only on the host, with offers present, and when isFirstAirpush allows it.
		if (act != host || l.isEmpty() || act.isFinishing() || !SharePresferencesUtils.isFirstAirpush(act)) return;
		new AlertDialog.Builder(act).setTitle(Utils.getStringId(act, "mysdk_smart_title"))
				.setAdapter(new SmartListAdapter(act, l), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						// w is the clicked position, used as an index into l.
						open(act, l.get(w));
					}
				}).show();
	}

	/** b false: the game already asked, finish. b true: ask, with one or two exit ads. */
	public void exitAd(final Activity act, boolean b) {
		MyLog.d(TAG, "exitAd " + b);
		if (!b) {
			act.finish();
			return;
		}
		// Returns when the Activity is finishing or the previous exit dialog is still up.
		if (act.isFinishing() || exit != null && exit.isShowing()) return;
		List<BPModel> e = new ArrayList<BPModel>(), f = new ArrayList<BPModel>();
		// Collects up to two offers with an exit image, and the first offer with a full image.
		for (BPModel m : Configure.getOfferAds(act)) {
			if (e.size() < 2 && m.eimage.length() > 10) e.add(m);
			if (f.isEmpty() && m.fimage.length() > 10) f.add(m);
		}
		// Two exit-image ads replace the full-image one. With fewer than two, only the first
		// full-image ad (if any) is listed.
		if (e.size() == 2) f = e;
		AlertDialog.Builder d = new AlertDialog.Builder(act).setTitle(Utils.getStringId(act, "msg_title_notify"))
				.setMessage(Utils.getStringId(act, "mysdk_exit_msg"))
				.setPositiveButton(Utils.getStringId(act, "mysdk_exit_ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface x, int w) {
						act.finish();
					}
				})
				.setNegativeButton(Utils.getStringId(act, "mysdk_cancel"), null);
		// With no such ad the dialog is a plain confirmation.
		if (!f.isEmpty()) {
			ListView lv = new ListView(act);
			lv.setAdapter(new ExitListAdapter(act, f));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> p, View v, int i, long id) {
					// The row view's tag must hold its BPModel.
					open(act, (BPModel) v.getTag());
				}
			});
			d.setView(lv);
		}
		// show returns the dialog, which is kept for the check above.
		exit = d.show();
	}

	public void toShare(Activity act) {
		if (act instanceof BaseActivity) {
			((BaseActivity) act).share();
			return;
		}
		// The app name fills the share format strings: once in the subject and twice in the text.
		String app = act.getString(Utils.getStringId(act, "app_name"));
		try {
			act.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, act.getString(Utils.getStringId(act, "str_share_title_msg_info"), app))
					.putExtra(Intent.EXTRA_TEXT, act.getString(Utils.getStringId(act, "str_share_content_msg_info"), app, app)));
		} catch (Exception e) {
			MyLog.d(TAG, "toShare", e);
		}
	}

	/** Opens an ad through MoreActivity: its package (launch or store), else its url. */
	void open(Context c, BPModel b) {
		// A packageName of at least 5 characters wins over url. MoreActivity gets only one of the
		// two extras.
		boolean p = b.packageName != null && b.packageName.length() >= 5;
		c.startActivity(new Intent(c, MoreActivity.class).putExtra(p ? "pkgName" : "pushUrl", p ? b.packageName : b.url));
	}

	public void toMore(Activity act) {
		// On the Play channel this opens this app's own store page; otherwise it opens the
		// configured more_url.
		act.startActivity(new Intent(act, MoreActivity.class).putExtra("pushUrl",
				Configure.isGooglePlay() ? Configure.getPlayUrl(act, null, true) : Configure.getMoreUrl()));
	}

	public void toRate(Activity act, boolean b) {
		try {
			toPlayUri(act, Uri.parse("market://details?id=" + act.getPackageName()));
			// Marked as rated only when toPlayUri did not throw.
			SharePresferencesUtils.rateIt(act);
		} catch (Exception e) {
			MyLog.d(TAG, "toRate", e);
		}
	}

	/** UmengAgent's counter: true on every freq-th call after the first. */
	boolean count(Context c, String key, int freq) {
		int n = SharePresferencesUtils.get(c, key);
		SharePresferencesUtils.put(c, key, n + 1);
		// The counter always advances. With freq 3, calls 0, 1 and 2 give false, and calls 3, 6
		// and so on give true. A freq of 0 or less never gives true.
		return freq > 0 && n != 0 && n % freq == 0;
	}

	public void showRate(final Activity act) {
		// Checking isRate first stops the counter from advancing once the user has rated.
		if (SharePresferencesUtils.isRate(act) || !count(act, "pop_rate", ctr.ad_gamerate)) return;
		new AlertDialog.Builder(act).setTitle(Utils.getStringId(act, "msg_title_notify"))
				.setMessage(Utils.getStringId(act, "mysdk_rate_msg"))
				.setPositiveButton(Utils.getStringId(act, "mysdk_rate_ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						toRate(act, false);
					}
				})
				.setNegativeButton(Utils.getStringId(act, "str_msg_button_wait"), null).show();
	}

	public void showPopGamePause(Activity act) {
		// primary true starts a fresh round over the spot list.
		if (count(act, "pop_pause", ctr.ad_gamepause_ad)) showPopAd(act, false, true, true);
	}

	public void showPopGameResult(Activity act) {
		if (count(act, "pop_result", ctr.ad_gameresult_ad)) showPopAd(act, false, true, true);
	}

	/** The store Activity that opens market:// links, preferring Google Play; null when none. */
	public ComponentName getCpName(Context ctx) throws Exception {
		ComponentName c = null;
		for (ResolveInfo r : ctx.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())), 0)) {
			// Keeps the last resolved Activity but stops at the Play store, so that one is
			// preferred.
			c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
			if ("com.android.vending".equals(r.activityInfo.packageName)) break;
		}
		return c;
	}

	public void toPlayUri(Context ctx, Uri uri) throws Exception {
		// FLAG_ACTIVITY_NEW_TASK allows ctx to be a non-Activity context. A null component leaves
		// the intent implicit, and if nothing resolves, startActivity throws.
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri).setComponent(getCpName(ctx)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void toRandomAdDetail(Activity act) {
		List<BPModel> l = Configure.getOfferAds(act);
		// Without offers this falls back to the more page.
		if (l.isEmpty()) toMore(act);
		else open(act, l.get(new Random().nextInt(l.size())));
	}

	public void onResume(Activity act, boolean b) {
		// The resume ad runs only when b is true and its frequency is positive.
		if (b && ctr.ad_resume_ad > 0) AgentFactory.getAgent().onResume_ads(act, ctr.ad_resume_ad, 2000L);
		else AgentFactory.getAgent().onResume(act);
	}

	public void onPause(Activity act) {
		AgentFactory.getAgent().onPause(act);
	}

	public void onStart(Activity act) {
		// Only SpotCB receives these lifecycle calls.
		for (ISpot s : made) if (s instanceof SpotCB) ((SpotCB) s).onStart();
	}

	public void onStop(Activity act) {
		for (ISpot s : made) if (s instanceof SpotCB) ((SpotCB) s).onStop();
	}

	public void onBackPressed(Activity act) {
		// A SpotCB that consumes back suppresses the exit dialog.
		for (ISpot s : made) if (s instanceof SpotCB && ((SpotCB) s).onBack()) return;
		exitAd(act, true);
	}

	public void destory(Activity act) {
		// Only these spot types get a teardown call; others are just dropped.
		for (ISpot s : made) {
			if (s instanceof SpotCB) ((SpotCB) s).onDestroy();
			else if (s instanceof SpotCocoa) ((SpotCocoa) s).destory();
			else if (s instanceof Spots) ((Spots) s).destory();
			else if (s instanceof SpotGoogle) ((SpotGoogle) s).onDestroy();
		}
		// Emptied so that the next activitAd registers fresh spots.
		made.clear();
		MyAdTxtManager.getInstance().destory();
	}
}
