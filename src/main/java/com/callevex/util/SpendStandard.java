/*
 * Decides whether a feature may be used by deducting its point cost from the stored
 * "current_point" balance. When the balance is short, it records the amount needed and sends the
 * user to earn or buy points.
 */
package com.callevex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.callevex.list.CustOffer;
import com.callevex.pay.PayCust;

/**
 * 用积分的规范
 *
 */
public class SpendStandard {

	private SpendStandard(){};
	static SpendStandard spend;
	/**
	 * Lazily creates the single instance on the first call.
	 */
	public static SpendStandard get(){
		if(null==spend){
			spend = new SpendStandard();
		}
		return spend;
	}
	/**
	 * 使用积分
	 * @param ctx 上下文
	 * @param msg 提示信息
	 * @param need 需要的积分
	 * @return true：可以使用功能，false：不可用
	 */
	public boolean spend(final Context ctx,final String msg,int need){
		boolean flag = false;
		int currp = SharePresferencesUtils.get(ctx, "current_point");
		int points = currp;
		// For example, a balance of 30 with need 20 stores 10 and returns true. A balance of 10
		// with need 20 leaves current_point unchanged and returns false.
		if(points>=need){
			points = points-need;
			SharePresferencesUtils.put(ctx, "current_point", points);
			flag = true;
		}else{
			// The shortfall case returns false at once, and the dialog or offer list is only
			// shown, not awaited.
			SharePresferencesUtils.put(ctx, "current_need_point", need);
			// 积分不够，提示用户
			final String msg0 = "当前已有积分:"+currp+"  需要:"+need;
			if(Utils.cClass(Utils.C_PAY_WAP)){
				// 有支付类时让用户选择赚积分或购买积分
				AlertDialog.Builder builer = new AlertDialog.Builder(ctx)
						.setTitle("当前已有积分:"+currp).setMessage(msg)
						.setNegativeButton("免费赚积分", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CustOffer.get().loadlist(ctx, msg0);
							}
						}).setNeutralButton("购买积分", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PayCust pc = new PayCust();
								pc.show(ctx);
							}
						});
				builer.setCancelable(false);
				builer.show();
			}else{
				// 否则直接到积分墙
				CustOffer.get().loadlist(ctx, msg0);
			}
		}
		return flag;
	}
}
