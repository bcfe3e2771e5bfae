// Stand-in for the Play Games BaseGameUtils GameHelper: user-initiated sign-in succeeds (answered later on the main thread, as a network sign-in is); onStart signs nobody in.
package com.google.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GoogleApiClient client = new GoogleApiClient();
	private GameHelperListener listener;
	private boolean signedIn;

	public GameHelper(Activity activity, int clients) {
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public void onStart(Activity activity) {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
	}

	/**
	 * No account picker and no failure path here, unlike GameHelper.
	 */
	public void beginUserInitiatedSignIn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				signedIn = true;
				if (listener != null)
					listener.onSignInSucceeded();
			}
		});
	}

	public void signOut() {
		signedIn = false;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public GoogleApiClient getApiClient() {
		return client;
	}
}
