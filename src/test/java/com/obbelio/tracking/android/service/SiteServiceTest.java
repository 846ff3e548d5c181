/*
 * Checks SiteService, a singleton that fetches site data by site name and kind and hands each
 * reply to subscribers through the dataReceived overload for its type. recorder() turns both
 * overloads into appends to one list, so the list keeps arrival order and the types tell the kinds
 * apart. The first test also checks that kept replies are replayed to a late subscriber and that
 * reset() drops them. The second checks that two requests in flight together each get the kind
 * they asked for.
 */
package com.obbelio.tracking.android.service;

import android.app.Activity;

import com.obbelio.tracking.android.BackendTestSupport;
import com.obbelio.tracking.android.model.SiteEventInfo;
import com.obbelio.tracking.android.model.SiteOptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SiteServiceTest extends BackendTestSupport {

	@Test
	public void eachReplyGoesToItsKindsCallbackAndIsKeptForLaterSubscribersUntilReset() throws Exception {
		startBackend(0);
		Activity a = Robolectric.setupActivity(Activity.class);
		SiteService s = SiteService.getInstance();
		List<Object> got = new ArrayList<Object>();
		s.subscribe(recorder(got));
		s.requestData("malo", "option");
		// Each reply is awaited before the next request, so the order in got is known.
		waitFor(a, () -> got.size() == 1);
		s.requestData("quebec", "event");
		waitFor(a, () -> got.size() == 2);
		assertEquals("Hotel Surcouf", ((SiteOptionInfo) got.get(0)).getHotels().get(0).getResult().getName());
		assertEquals("Race village", ((SiteEventInfo) got.get(1)).getPoints().get(0).getTitle_en());
		List<Object> late = new ArrayList<Object>();
		s.subscribe(recorder(late));
		// Kept replies reach a new subscriber at once, here the event reply before the option
		// reply, the reverse of their arrival.
		assertEquals(List.of(got.get(1), got.get(0)), late);
		s.reset();
		s.subscribe(recorder(late));
		// After reset() nothing is replayed, so the list stays at 2.
		assertEquals(2, late.size());
	}

	@Test
	public void repliesToRequestsMadeTogetherEachKeepTheirKind() throws Exception {
		startBackend(0);
		Activity a = Robolectric.setupActivity(Activity.class);
		SiteService s = SiteService.getInstance();
		List<Object> got = new ArrayList<Object>();
		s.subscribe(recorder(got));
		s.requestData("quebec", "option");
		s.requestData("quebec", "event");
		waitFor(a, () -> got.size() == 2);
		for (Object reply : got) {
			if (reply instanceof SiteOptionInfo) {
				assertEquals("Hotel du Vieux-Port", ((SiteOptionInfo) reply).getHotels().get(0).getResult().getName());
			} else {
				assertEquals("Race village", ((SiteEventInfo) reply).getPoints().get(0).getTitle_en());
			}
		}
		// Two different classes: one option reply and one event reply, not two of the same kind.
		assertNotSame(got.get(0).getClass(), got.get(1).getClass());
	}

	private static SiteServiceDataCallback recorder(final List<Object> got) {
		return new SiteServiceDataCallback() {
			public void dataReceived(SiteEventInfo siteEventInfo) {
				got.add(siteEventInfo);
			}

			public void dataReceived(SiteOptionInfo siteOptionInfo) {
				got.add(siteOptionInfo);
			}
		};
	}
}
