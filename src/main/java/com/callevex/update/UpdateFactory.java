/*
 * Returns no updater: getUpdate yields null for every context and channel.
 */
package com.callevex.update;

import android.content.Context;

import com.callevex.util.PChannel;

public class UpdateFactory {	
	public static IRemoteUpdate getUpdate(Context ctx,PChannel channel){
		return null;
	}
}
