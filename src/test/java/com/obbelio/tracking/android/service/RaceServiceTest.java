/*
 * Tests RaceService's first download, its minute-by-minute updates and their merging, and how
 * stopping, restarting and a failure affect the chain of update requests. setUp() starts a JDK
 * HttpServer on a free port and makes it the HTTP proxy. Every request then lands in one handler,
 * which records its query and replies with the next queued answer. Delivered events collect in
 * received, which the tests poll with waitFor while advancing the main looper by hand to fire the
 * delayed update.
 */
package com.obbelio.tracking.android.service;

import android.app.Activity;
import android.os.SystemClock;

import com.obbelio.tracking.android.BackendTestSupport;
import com.obbelio.tracking.android.util.DateUtil;
import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Event;
import com.obbelio.tracking.model.Status;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * RaceService against a small server answering hand-written JSON, one answer per request.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceServiceTest extends BackendTestSupport {

	private HttpServer server;
	/**
	 * Queued JSON replies, taken one per request in order; it is a concurrent queue because the
	 * server thread polls it.
	 */
	private final Queue<String> answers = new ConcurrentLinkedQueue<String>();
	/**
	 * Query string of each request in arrival order; index 0 is the first download.
	 */
	private final List<String> queries = new CopyOnWriteArrayList<String>();
	/**
	 * Events passed to the subscriber; a failed update adds null.
	 */
	private final List<Event> received = new CopyOnWriteArrayList<Event>();
	private Activity activity;
	private RaceService service;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			queries.add(ex.getRequestURI().getQuery());
			String a = answers.poll();
			// Swapping single quotes for double quotes lets the answers be written as JSON inside
			// Java strings.
			byte[] body = a == null ? new byte[0] : a.replace('\'', '"').getBytes("UTF-8");
			// No answer left: a server error
			ex.sendResponseHeaders(a == null ? 500 : 200, a == null ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		newProcess();
		activity = Robolectric.buildActivity(Activity.class).get();
		service = new RaceService();
		service.subscribe(e -> received.add(e));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static String pos(int rank) {
		// Fifteen values in the order the first test decodes them: x, y, id, cap, direction,
		// average speed, speed, distance to lead, distance remaining, rank, status, start and end
		// date, elapsed time, distance travelled. So pos(4) sets id 1 and rank 4 and everything
		// else to 0.
		return "[0,0,1,0,0,0,0,0,0," + rank + ",0,0,0,0,0]";
	}

	private static String event(long lastUpdate, String entities) {
		// One event with the fixed start date, a 5-minute tic, the given lastUpdateDateMillis and
		// a single Class40 category (id 1) holding the given entities.
		return "{'dateBeginMillis':1340000000000,'ticMin':5,'lastUpdateDateMillis':" + lastUpdate
				+ ",'categories':[{'id':1,'code':'Class40','entities':[" + entities + "]}]}";
	}

	/** Milliseconds until the next task on the main looper: the delayed update request. */
	private long nextRequestIn() {
		// Both times are on the uptime clock, so a one-minute delay reads as 60000.
		return shadowOf(activity.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	private static String ranks(Entity e) {
		String r = "";
		// Ranks of the entity's statuses in order, e.g. "3 1" after an update appended rank 1 to
		// rank 3.
		for (Status s : e.getStatuses()) r += s.getRank() + " ";
		return r.trim();
	}

	@Test
	public void decodesPositionsSortsByClassAndDatesTheTimeline() throws Exception {
		// Boat 10's data is null, a position, null: three statuses whose first and last come from
		// the rules checked below.
		answers.add("{'dateBeginMillis':1340000000000,'ticMin':5,'lastUpdateDateMillis':1000,"
				+ "'waypoints':[{'x':-71.25,'y':46.75},{'x':-2,'y':48.5}],'categories':["
				+ "{'id':2,'code':'Multi','entities':[{'id':20,'data':[" + pos(1) + "]}]},"
				+ "{'id':1,'code':'Class40','entities':[{'id':11,'data':[" + pos(2) + "]},{'id':10,'data':[null,"
				+ "[1.5,2.5,3,4.5,5.5,6.5,7.5,8.5,9.5,10,11,1340000000000,1340000003000,13,14.5],null]}]}]}");
		// No current date exists before any download.
		assertNull(DateUtil.getCurrentDate(service));
		service.startService();
		waitFor(activity, () -> received.size() == 1);

		List<Entity> boats = received.get(0).getEntities();
		// Class40 before Multi; within Class40 the start placeholder (rank -1) before rank 2
		assertEquals(10, boats.get(0).getId());
		assertEquals(11, boats.get(1).getId());
		assertEquals(20, boats.get(2).getId());
		assertEquals("Class40", boats.get(0).getCategory().getCode());
		assertEquals(2, boats.get(2).getCategoryId());

		List<Status> st = boats.get(0).getStatuses();
		assertEquals(3, st.size());
		// Null before any position: the first waypoint
		assertEquals(-71.25f, st.get(0).getX(), 0);
		assertEquals(46.75f, st.get(0).getY(), 0);
		assertEquals(-1, st.get(0).getRank());
		Status s = st.get(1);
		assertArrayEquals(new float[] {1.5f, 2.5f, 3, 4.5f, 5.5f, 6.5f, 7.5f, 8.5f, 9.5f, 10, 11, 13, 14.5f},
				new float[] {s.getX(), s.getY(), s.getId(), s.getCap(), s.getDirection(), s.getSpeedAvg(),
						s.getSpeed(), s.getDistanceLead(), s.getDistanceRemaining(), s.getRank(), s.getStatus(),
						s.getEllapsedTime(), s.getDistanceTraveled()}, 0);
		assertEquals(1340000000000L, s.getDateMillis());
		assertEquals(1340000003000L, s.getDateEndMillis());
		// Null after a position repeats it
		assertSame(s, st.get(2));

		// Header date: start + position * ticMin minutes
		service.setCurrentPosition(12);
		// 12 × 5 min × 60000 ms = 3,600,000 ms, one hour after the start date.
		assertEquals(1340000000000L + 12 * 5 * 60000, DateUtil.getCurrentDate(service).getTime());
		assertNull(DateUtil.getCurrentDate(null));
	}

	@Test
	public void updatesEveryMinuteMergingNewPositionsById() throws Exception {
		answers.add(event(1000, "{'id':10,'data':[" + pos(3) + "],'medias':[['a']]},{'id':11,'data':[" + pos(4) + "]}"));
		answers.add(event(2000, "{'id':10,'data':[" + pos(1) + "],'medias':[['b'],['c']]}"));
		answers.add(event(2000, "{'id':10,'data':[" + pos(7) + "]}"));
		service.startService();
		waitFor(activity, () -> received.size() == 1);

		// The next request is scheduled one minute after the first reply.
		assertEquals(60000, nextRequestIn());
		// Moving the looper clock 60 s forward fires the update request.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(activity, () -> received.size() == 2);
		// lastTime repeats the previous reply's lastUpdateDateMillis, 1000.
		assertEquals("action=update&mobile=true&lastTime=1000", queries.get(1));
		// Entity 10 gets rank 1 after rank 3, while entity 11, absent from the update, keeps its
		// one status.
		assertEquals("3 1", ranks(service.getEntity(10)));
		assertEquals("4", ranks(service.getEntity(11)));
		// Two medias, the update's count, not the three that both replies hold together.
		assertEquals(2, service.getEntity(10).getMedias().length);
		assertEquals(2000, received.get(1).getLastUpdateDateMillis());

		// Same lastUpdateDateMillis: nothing merged
		assertEquals(60000, nextRequestIn());
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(activity, () -> received.size() == 3);
		// The query still moves on to 2000, even though pos(7) was not merged.
		assertEquals("action=update&mobile=true&lastTime=2000", queries.get(2));
		assertEquals("3 1", ranks(service.getEntity(10)));
	}

	@Test
	public void updatesMergeOnTheMainThread() throws Exception {
		answers.add(event(1000, "{'id':10,'data':[" + pos(3) + "]}"));
		answers.add(event(2000, "{'id':10,'data':[" + pos(1) + "]}"));
		service.startService();
		waitFor(activity, () -> received.size() == 1);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// The update is read and its reply queued, but the main thread has not run yet
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(activity.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
		assertEquals("3", ranks(service.getEntity(10)));
		waitFor(activity, () -> received.size() == 2);
		assertEquals("3 1", ranks(service.getEntity(10)));
	}

	@Test
	public void stoppingAndRestartingKeepsOneChainOfUpdates() throws Exception {
		// Five answers are queued but only four requests are expected, so the last stays unused.
		for (int i = 1; i <= 5; i++) answers.add(event(i * 1000, "{'id':10,'data':[" + pos(i) + "]}"));
		// Stopped and restarted during the first download: its reply still schedules the updates
		service.startService();
		service.stopReceivingData();
		service.restartReceivingData();
		waitFor(activity, () -> received.size() == 1);
		// One update is scheduled, despite the stop and restart around the first download.
		assertEquals(60000, nextRequestIn());
		// Stopped during an update: its reply schedules nothing, the restart one request
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(60));
		service.stopReceivingData();
		waitFor(activity, () -> received.size() == 2);
		// Duration.ZERO here means nothing is scheduled on the main looper.
		assertEquals(Duration.ZERO, shadowOf(activity.getMainLooper()).getNextScheduledTaskTime());
		service.restartReceivingData();
		assertEquals(60000, nextRequestIn());
		// Stopped and restarted during an update: still one request a minute
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(60));
		service.stopReceivingData();
		service.restartReceivingData();
		waitFor(activity, () -> received.size() == 3);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(activity, () -> received.size() >= 4);
		Thread.sleep(300);
		shadowOf(activity.getMainLooper()).idle();
		// The first download and three updates; a second chain would have taken the fifth answer.
		assertEquals(4, queries.size());
		// One merged rank per reply, from 1 to 4.
		assertEquals("1 2 3 4", ranks(service.getEntity(10)));
	}

	@Test
	public void failedUpdateDeliversNullAndStopsUpdates() throws Exception {
		answers.add(event(1000, "{'id':10,'data':[" + pos(3) + "]}"));
		service.startService();
		waitFor(activity, () -> received.size() == 1);
		// The update finds the queue empty and gets status 500.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(activity, () -> received.size() == 2);
		assertNull(received.get(1));
		// No further request scheduled
		assertEquals(Duration.ZERO, shadowOf(activity.getMainLooper()).getNextScheduledTaskTime());
		// until the screen restarts the updates
		service.restartReceivingData();
		assertEquals(60000, nextRequestIn());
	}
}
