/*
 * Contract that each banner network adapter implements to put its ad into a MyLinearLayout.
 */
package com.callevex.b;

import android.content.Context;

import com.callevex.ads.MyLinearLayout;

public interface IBAds {
	
	public void invalidateAd(Context ctx,MyLinearLayout adlayout)throws Exception;
	

}
