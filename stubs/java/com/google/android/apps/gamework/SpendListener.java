// Stand-in for the Dianle (Dianjoy) offer SDK: receives the outcome of a spend.
package com.google.android.apps.gamework;

public interface SpendListener {
	void spendSuccess(long spent);

	void spendFailed(String error);
}
