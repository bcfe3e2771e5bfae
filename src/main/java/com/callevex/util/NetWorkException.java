/*
 * Checked network failure, which Login catches apart from other exceptions so it can log a timeout
 * message.
 */
package com.callevex.util;

public class NetWorkException extends Exception {
	private static final long serialVersionUID = 1L;
	public NetWorkException(){super();}
	public NetWorkException(String str){super(str);}
	public NetWorkException(String str,Throwable e){super(str,e);}
}
