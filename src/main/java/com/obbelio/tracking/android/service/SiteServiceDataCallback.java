/*
 * Receives site data from SiteService; a null argument means the request for that kind failed.
 */
package com.obbelio.tracking.android.service;

import com.obbelio.tracking.android.model.SiteEventInfo;
import com.obbelio.tracking.android.model.SiteOptionInfo;

public interface SiteServiceDataCallback
{
	public void dataReceived(SiteEventInfo siteEventInfo);
	public void dataReceived(SiteOptionInfo siteOptionInfo);
}
