// Stand-in for the Dianle (Dianjoy) offer SDK: receives the points total.
package com.google.android.apps.gamework;

public interface GetTotalListener {
	void getTotalSuccessed(String name, long total);

	void getTotalFailed(String error);
}
