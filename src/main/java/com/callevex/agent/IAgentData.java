package com.callevex.agent;

import android.app.Activity;

/** Analytics agent: lifecycle forwarding plus the ads run on resume. */
public interface IAgentData {
	void onStartFeedback(Activity act);
	void onInit(Activity act, boolean checkUpdate);
	void onInit(Activity act);
	void onPause(Activity act);
	void onResume(Activity act);
	void onResume_ads(Activity act, long delay);
	/**
	 * MySDK.onResume passes ad_resume_ad and 2000 ms.
	 */
	void onResume_ads(Activity act, int showfrequency, long delayTime);
}
