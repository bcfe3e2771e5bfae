/*
 * Maps two integer codes to a handler. Effort type 1 opens the link, in a dialog when open type is
 * 2; type 2 downloads, type 3 dials, and any other value does nothing.
 */
package com.fennelin.ecom.mads.handler;

public abstract class UrlHandlerFactory {
	public static final UrlHandler create(int effortType, int openType) {
		UrlHandler handler = new NoOpHandler();
		if (1 == effortType) {
			handler = new BrowserHandler();
			if (2 == openType) {
				handler = new DialogHandler();
			}
		} else if (2 == effortType) {
			handler = new DownloadHandler();
		} else if (3 == effortType) {
			handler = new DialHandler();
		}
		return handler;
	}
}
