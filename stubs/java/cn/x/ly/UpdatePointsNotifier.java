// Stand-in for the Wanpu (waps) AppConnect SDK: receives the points balance.
package cn.x.ly;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int points);

	void getUpdatePointsFailed(String error);
}
