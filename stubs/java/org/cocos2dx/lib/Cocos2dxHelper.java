// Stand-in for the cocos2d-x Android library: process helper.
package org.cocos2dx.lib;

import android.os.Process;

public class Cocos2dxHelper {
	public static void terminateProcess() {
		Process.killProcess(Process.myPid());
	}
}
