/*
 * An empty list means the fetch failed or nothing remained.
 */
package com.obbelio.tracking.android.service;

import java.util.List;

import winterwell.jtwitter.Status;

public interface TwitterServiceDataCallback {

	public void dataReceived(List<Status> dataList);
}
