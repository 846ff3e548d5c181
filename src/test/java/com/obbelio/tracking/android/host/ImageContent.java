/*
 * Registers, once per JVM, a content handler factory that returns image responses as their raw
 * InputStream and, by returning null, leaves other types to the default handler.
 */
package com.obbelio.tracking.android.host;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Robolectric host configuration: on Android URL.getContent() gives an image as its byte stream,
 * as the app's image loaders expect; the JDK's AWT handler would decode it instead.
 */
public class ImageContent {

	public static void install() {
		// The JDK lets the factory be set only once and throws an Error on a second call;
		// swallowing it lets install() run before every test.
		try {
			URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			} : null);
		} catch (Error alreadySet) {
		}
	}
}
