// Stand-in for the Google Play Games SDK: leaderboards and achievements; submits and unlocks are recorded for tests.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class Games {
	public static final class Leaderboards {
		/** "leaderboardId=score", one entry per submitScore call. */
		public static final List<String> submitted = new ArrayList<String>();

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.LEADERBOARDS");
		}

		/**
		 * The client is ignored here; Play Games needs it connected.
		 */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			submitted.add(leaderboardId + "=" + score);
		}
	}

	public static final class Achievements {
		/** Achievement ids, one entry per unlock call. */
		public static final List<String> unlocked = new ArrayList<String>();

		public static void unlock(GoogleApiClient client, String achievementId) {
			unlocked.add(achievementId);
		}
	}
}
