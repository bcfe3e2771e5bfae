// Stand-in for the com.zl.properties payment SDK: the call-back GameMain implements.
package com.zl.properties;

public interface ICall {
	void call(int state);
}
