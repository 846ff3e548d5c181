// Stand-in for the race-tracking, weather-tile, place and Twitter servers, used because they can't be
// reached here. The app's JVM uses it as its HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort), so it
// routes on the path of the absolute request URI. Every answer is computed from the small race
// definition below and the time of the request.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendStandIn {
	static final long MIN = 60000L, H = 60 * MIN, DAY = 24 * H;
	static final int TIC = 60; // minutes between positions
	static final long STEP = TIC * MIN;
	static final double W = 2 * Math.PI / 48, A = 25; // speed wave: 48 h period, 25 nm amplitude
	// Route: lat, lng, name, French and English descriptions
	static final Object[][] ROUTE = {
		{46.817742, -71.20707, "Québec", "Départ devant le Vieux-Québec", "Start off Old Quebec"},
		{48.55, -68.55, "Rimouski", "Sortie de l'estuaire", "Leaving the estuary"},
		{49.4, -66.4, "Sainte-Anne-des-Monts", "Côte nord de la Gaspésie", "North shore of the Gaspé"},
		{49.25, -64.1, "Cap Gaspé", "Entrée dans le golfe", "Into the Gulf of St. Lawrence"},
		{47.35, -59.8, "Détroit de Cabot", "Entre Terre-Neuve et le Cap-Breton", "Between Newfoundland and Cape Breton"},
		{46.4, -56.0, "Saint-Pierre", "Au sud de Saint-Pierre-et-Miquelon", "South of Saint-Pierre and Miquelon"},
		{46.4, -52.8, "Cap Race", "Dernière marque avant l'Atlantique", "Last mark before the Atlantic"},
		{48.0, -30.0, "Mi-Atlantique", "Milieu de la traversée", "Halfway across"},
		{48.45, -5.3, "Ouessant", "Arrivée sur la Bretagne", "Landfall in Brittany"},
		{48.95, -3.5, "Sept-Îles", "Au large de la Côte de Granit Rose", "Off the Pink Granite Coast"},
		{48.646223, -2.023587, "Saint-Malo", "Arrivée dans la cité corsaire", "Finish in the corsair city"}};
	static final String[] CODES = {"Class40", "Multi", "Open"};
	// Boat (id = index + 1): category, name, skipper, days to sail the route, day it abandons (0: never)
	static final Object[][] BOATS = {
		{0, "Littoral", "Anne Roy", 10.4, 0}, {0, "Cap Diamant", "Luc Gagnon", 10.9, 0},
		{0, "Île d'Orléans", "Marie Leclerc", 11.4, 4.3}, {1, "Fleuve Express", "Yann Le Goff", 7.2, 0},
		{1, "Saint-Laurent", "Julie Tremblay", 7.6, 0}, {1, "Ar Mor", "Erwan Kerjean", 8.0, 0},
		{2, "Remparts", "Paul Bouchard", 8.8, 0}, {2, "Corsaire", "Sophie Lemaire", 9.3, 0},
		{2, "Grand Large", "Marc Pelletier", 9.8, 0}};
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;
	private final ExecutorService pool;
	final long start;
	boolean debug;
	final double[] cum = new double[ROUTE.length];
	final double[] speed = new double[BOATS.length];
	final long[] end = new long[BOATS.length]; // ms after the start of arrival or abandon
	long raceEnd;

	BackendStandIn(int port, long raceStartMillis) throws IOException {
		start = raceStartMillis;
		for (int i = 1; i < ROUTE.length; i++) {
			cum[i] = cum[i - 1] + dist(d(ROUTE[i - 1][0]), d(ROUTE[i - 1][1]), d(ROUTE[i][0]), d(ROUTE[i][1]));
		}
		double len = cum[cum.length - 1];
		for (int b = 0; b < BOATS.length; b++) {
			speed[b] = len / (d(BOATS[b][3]) * 24);
			double lo = 0, hi = d(BOATS[b][3]) * 48;
			while (hi - lo > 0.001) {
				double m = (lo + hi) / 2;
				if (sailed(b, m) < len) lo = m; else hi = m;
			}
			end[b] = d(BOATS[b][4]) > 0 ? (long) (d(BOATS[b][4]) * DAY) : (long) (hi * H);
			raceEnd = Math.max(raceEnd, end[b]);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on port (0: a free one), race start in millis. */
	public static BackendStandIn start(int port, long raceStartMillis) throws IOException {
		return new BackendStandIn(port, raceStartMillis);
	}

	/** Value of alternateEventDebug in the resume. */
	public BackendStandIn debug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = 8089;
		long s = System.currentTimeMillis() - 2 * DAY;
		boolean dbg = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--start")) s = args[++i].matches("-?\\d+") ? Long.parseLong(args[i]) : Instant.parse(args[i]).toEpochMilli();
			else if (args[i].equals("--debug")) dbg = true;
		}
		BackendStandIn b = start(port, s).debug(dbg);
		System.out.println("Backend stand-in on 127.0.0.1:" + b.port() + ", race start " + Instant.ofEpochMilli(s));
	}

	void handle(HttpExchange ex) throws IOException {
		URI u = ex.getRequestURI();
		Map<String, String> q = new HashMap<String, String>();
		if (u.getRawQuery() != null) {
			for (String kv : u.getRawQuery().split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		Object a;
		int code = 200;
		try {
			a = answer(u.getPath() == null ? "" : u.getPath(), q, System.currentTimeMillis());
		} catch (RuntimeException e) {
			a = "{\"error\":\"" + e + "\"}";
			code = 400;
		}
		if (a == null) {
			a = "{\"error\":\"not found\"}";
			code = 404;
		}
		byte[] body = a instanceof byte[] ? (byte[]) a : (a instanceof String ? (String) a : GSON.toJson(a)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", a instanceof byte[] ? "image/png" : "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	/** A String or a tree for Gson (JSON), byte[] (PNG), or null (404). */
	Object answer(String p, Map<String, String> q, long now) {
		if (p.endsWith("user_timeline.json")) return tweets(q, now);
		if (p.matches(".*\\.(png|jpg|jpeg|gif)") || p.startsWith("/images/")) return placeholder(p);
		switch (p) {
		case "/data":
			String action = String.valueOf(q.get("action"));
			if (action.equals("resume")) {
				String st = now < start ? "not started" : now - start >= raceEnd ? "ended" : "started";
				double days = now < start ? (start - now) / (double) DAY : (now - start) / (double) DAY + 1;
				return map("status", st, "days", days, "dateBegin", start, "alternateEventDebug", debug);
			}
			if (action.equals("full")) return event(now, Long.MIN_VALUE);
			if (action.equals("update")) return event(now, Long.parseLong(q.get("lastTime")));
			return null;
		case "/weatherTile":
			if ("details".equals(q.get("requestType"))) {
				double[] w = weather(num(q, "y"), num(q, "x"), Long.parseLong(q.get("time")));
				return w == null ? "{}\n" : map("icon", "http://tracking.example/images/meteo/" + (w[8] > 82 ? "rain" : w[9] > 1016 ? "sun" : "cloud") + ".png",
						"visibility", w[10], "airTemperature", w[6], "airTemperatureF", r1(w[6] * 9 / 5 + 32),
						"waterTemperature", w[7], "waterTemperatureF", r1(w[7] * 9 / 5 + 32), "humidity", w[8],
						"atmosphericPressure", w[9], "windSpeed", w[0], "windDirection", w[1], "swellHeight", w[2],
						"swellFrequency", w[3], "swellDirection", w[4], "waveHeight", w[5]);
			}
			if ("tile".equals(q.get("requestType"))) {
				boolean wind = "wind".equals(q.get("layerType"));
				long t = Long.parseLong(q.get("time"));
				return tile((int) num(q, "zoomLevel"), (int) num(q, "x"), (int) num(q, "y"), (lat, lng) -> {
					double[] w = weather(lat, lng, t);
					if (w == null) return 0;
					// Bands of 2 knots (wind) or 0.5 m (swell), blue to red
					double f = wind ? Math.floor((w[0] - 6) / 2) / 10 : Math.floor((w[2] - 1) * 2) / 8;
					return 0xff000000 | hsv(0.66 - 0.66 * Math.min(1, f), wind ? 0.9 : 0.6);
				});
			}
			return null;
		case "/daynight":
			// The date is today's (GMT), the time of day is the tile's
			String hm = q.get("time");
			double hour = Integer.parseInt(hm.substring(0, 2)) + Integer.parseInt(hm.substring(2)) / 60.0;
			double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * ((now / DAY) % 365.2422 + 10) / 365.2422));
			return tile((int) num(q, "z"), (int) num(q, "x"), (int) num(q, "y"), (lat, lng) -> {
				double la = Math.toRadians(lat), ha = Math.toRadians((hour - 12) * 15 + lng);
				double el = Math.toDegrees(Math.asin(Math.sin(la) * Math.sin(decl) + Math.cos(la) * Math.cos(decl) * Math.cos(ha)));
				int alpha = (int) (170 * Math.max(0, Math.min(1, -el / 6)));
				return alpha << 24 | 0x000020;
			});
		case "/poi":
			return poi(q.get("site"), now);
		case "/gp":
			return places(q.get("site"), "fr".equals(q.get("language")));
		}
		return null;
	}

	// Race

	/** Nautical miles sailed by boat b after h hours (before its arrival). */
	double sailed(int b, double h) {
		return speed[b] * h + A * (Math.sin(h * W + b * 1.3) - Math.sin(b * 1.3));
	}

	/** The 15 numbers of every boat at time t of the race started at s (slot i). */
	Object[][] slot(long s, long t, long i) {
		int n = BOATS.length;
		double len = cum[cum.length - 1];
		double[] rem = new double[n];
		int[] st = new int[n];
		Object[][] r = new Object[n][];
		for (int b = 0; b < n; b++) {
			long e = Math.min(t - s, end[b]);
			double h = Math.max(0, e) / (double) H;
			st[b] = t - s < end[b] ? 0 : d(BOATS[b][4]) > 0 ? -1 : 1;
			double sb = Math.min(len, sailed(b, h));
			rem[b] = len - sb;
			int k = 1;
			while (k < cum.length - 1 && cum[k] < sb) k++;
			double f = (sb - cum[k - 1]) / (cum[k] - cum[k - 1]);
			double la = d(ROUTE[k - 1][0]) + f * (d(ROUTE[k][0]) - d(ROUTE[k - 1][0]));
			double lo = d(ROUTE[k - 1][1]) + f * (d(ROUTE[k][1]) - d(ROUTE[k - 1][1]));
			double dir = bearing(d(ROUTE[k - 1][0]), d(ROUTE[k - 1][1]), d(ROUTE[k][0]), d(ROUTE[k][1]));
			double cap = (dir + 8 * Math.sin(h * 0.7 + b) + 360) % 360;
			r[b] = new Object[] {r5(lo), r5(la), i * 100 + b + 1, r1(cap), r1(dir), r1(h > 0 ? sb / h : 0),
					r1(st[b] == 0 ? speed[b] + A * W * Math.cos(h * W + b * 1.3) : 0), 0.0, r1(rem[b]), -1, st[b], t,
					st[b] == 0 ? 0 : s + end[b], Math.max(0, e), r1(sb)};
		}
		// Rank and distance to the leader within each category; abandoned boats get no rank
		for (int b = 0; b < n; b++) {
			if (st[b] == -1) continue;
			int rank = 1;
			double lead = rem[b];
			for (int o = 0; o < n; o++) {
				if (o == b || !BOATS[o][0].equals(BOATS[b][0]) || st[o] == -1) continue;
				lead = Math.min(lead, rem[o]);
				boolean ahead = st[o] == 1 ? st[b] == 0 || end[o] < end[b] || end[o] == end[b] && o < b
						: st[b] == 0 && (rem[o] < rem[b] || rem[o] == rem[b] && o < b);
				if (ahead) rank++;
			}
			r[b][7] = r1(rem[b] - lead);
			r[b][9] = rank;
		}
		return r;
	}

	/** The event with the positions after the given time: the live race, or last year's before the start. */
	Object event(long now, long after) {
		long s = now < start ? start - 365 * DAY : start;
		boolean ended = now - s >= raceEnd;
		long n = ended ? (raceEnd + STEP - 1) / STEP : (now - s) / STEP, last = s + n * STEP;
		List<Object> wps = new ArrayList<Object>();
		for (int i = 0; i < ROUTE.length; i++) {
			Object[] w = ROUTE[i];
			String file = Normalizer.normalize(w[2].toString(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().replaceAll("[^a-z]+", "_") + ".jpg";
			wps.add(map("id", i + 1, "x", w[1], "y", w[0], "name", w[2], "description", w[3], "descriptionEN", w[4],
					"url", "http://portal.example/fr/parcours/" + (i + 1), "urlEN", "http://portal.example/en/route/" + (i + 1), "imageUrl", file));
		}
		List<List<Object>> data = new ArrayList<List<Object>>();
		for (int b = 0; b < BOATS.length; b++) data.add(new ArrayList<Object>());
		for (long i = 0; i <= n; i++) {
			long t = s + i * STEP;
			if (t <= after) continue;
			Object[][] sl = slot(s, t, i);
			for (int b = 0; b < BOATS.length; b++) {
				// null repeats the previous position once the boat has finished
				boolean same = i > 0 && t - STEP - s >= end[b] && !data.get(b).isEmpty();
				data.get(b).add(same ? null : sl[b]);
			}
		}
		List<Object> cats = new ArrayList<Object>();
		for (int c = 0; c < CODES.length; c++) {
			List<Object> ents = new ArrayList<Object>();
			for (int b = 0; b < BOATS.length; b++) {
				if ((Integer) BOATS[b][0] != c) continue;
				List<Object> medias = new ArrayList<Object>();
				for (int k = 0; k < 3; k++) {
					long t = s + (long) ((1.2 + 2.5 * k + 0.37 * b) * DAY);
					if (t > last || t - s > end[b]) continue;
					Object[] st = slot(s, t, 0)[b];
					long day = (t - s) / DAY + 1;
					String url = k == 1 ? "rtsp://tracking.example/media/b" + (b + 1) + "-" + k + ".3gp" : "http://tracking.example/media/b" + (b + 1) + "-" + k + ".jpg";
					medias.add(new Object[] {st[0], st[1], t, url, "Day " + day + " on board " + BOATS[b][1],
							BOATS[b][2] + ": " + st[6] + " kn, " + st[8] + " nm to go", "Jour " + day + " à bord de " + BOATS[b][1],
							BOATS[b][2] + " : " + st[6] + " nœuds, " + st[8] + " milles restants"});
				}
				ents.add(map("id", b + 1, "name", BOATS[b][1], "leader", BOATS[b][2], "pictureUrl", "b" + (b + 1) + ".jpg",
						"data", data.get(b), "medias", medias));
			}
			cats.add(map("id", c + 1, "code", CODES[c], "entities", ents));
		}
		return map("id", 1, "code", "QSM" + fmt("yyyy", Locale.US, TimeZone.getTimeZone("GMT"), new Date(s)), "dateBeginMillis", s, "dateEndMillis", ended ? s + raceEnd : null,
				"ticDefault", 3 * TIC, "ticMin", TIC, "lastUpdateDateMillis", last, "waypoints", wps, "categories", cats);
	}

	// Weather

	/** wind speed, wind dir, swell height, swell frequency, swell dir, wave height, air and water
	 * temperature, humidity, pressure, visibility at (lat, lng, time); null outside the Gulf-Atlantic box. */
	static double[] weather(double lat, double lng, long t) {
		if (lat < 40 || lat > 56 || lng < -68 || lng > 0) return null;
		double d = t / (double) DAY, season = Math.sin(2 * Math.PI * (d % 365.2422 - 110) / 365.2422);
		double p = Math.sin(lng * 0.09 + d * 0.8) * Math.cos(lat * 0.17 - d * 0.5);
		double q = Math.sin(lng * 0.05 - d * 0.6 + lat * 0.11);
		double wind = 16 + 10 * p, wdir = (250 + 70 * q + 20 * p + 360) % 360, swell = 1 + 1.5 * (1 + q) + 0.5 * (1 + p);
		double air = 32 - 0.42 * lat + 3 * p + 5 * season, hum = 70 + 20 * q;
		return new double[] {r1(wind), r1(wdir), r1(swell), r1(7 + 1.5 * swell), r1((wdir + 20) % 360), r1(0.4 + wind / 12),
				r1(air), r1(27 - 0.36 * lat + 2 * season), r1(hum), r1(1013 - 14 * p), r1(10 - 7 * Math.max(0, q))};
	}

	interface Pixel {
		int argb(double lat, double lng);
	}

	/** A 256x256 PNG of the Web Mercator tile z/x/y, coloured per pixel. */
	static byte[] tile(int z, int x, int y, Pixel px) {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		double n = 1 << z;
		for (int j = 0; j < 256; j++) {
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + (j + 0.5) / 256) / n))));
			for (int i = 0; i < 256; i++) {
				img.setRGB(i, j, px.argb(lat, (x + (i + 0.5) / 256) / n * 360 - 180));
			}
		}
		return png(img);
	}

	static byte[] placeholder(String path) {
		BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
		double hue = (path.hashCode() & 0xff) / 255.0;
		for (int j = 0; j < 64; j++) {
			for (int i = 0; i < 96; i++) img.setRGB(i, j, hsv(hue, 0.3 + j / 100.0));
		}
		return png(img);
	}

	static byte[] png(BufferedImage img) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	static int hsv(double h, double s) {
		return java.awt.Color.HSBtoRGB((float) h, (float) s, 0.95f) & 0xffffff;
	}

	// Sites

	Object poi(String site, long now) {
		boolean qc = "qc".equals(site);
		if (!qc && !"sm".equals(site)) return null;
		long first = Long.MAX_VALUE;
		for (long e : end) first = Math.min(first, e);
		// lat/lng offsets, day from the start (Quebec) or first arrival (Saint-Malo), French and English title
		Object[][] ev = qc ? new Object[][] {{0.0012, -0.003, -5, "Village de la course", "Race village"},
				{-0.003, -0.011, -2, "Concert sur les Plaines", "Concert on the Plains"},
				{-0.008, 0.009, -1, "Feux d'artifice", "Fireworks"}, {0.004, 0.006, 0, "Départ de la course", "Race start"}}
				: new Object[][] {{0.0015, 0.002, -3, "Village d'arrivée", "Finish village"},
				{-0.002, -0.004, 0, "Accueil des skippers", "Skippers' welcome"}, {0.003, -0.001, 5, "Remise des prix", "Prize giving"}};
		TimeZone tz = TimeZone.getTimeZone(qc ? "America/Montreal" : "Europe/Paris");
		List<Object> pts = new ArrayList<Object>();
		for (int i = 0; i < ev.length; i++) {
			Date at = new Date(start + (qc ? 0 : first) + (Integer) ev[i][2] * DAY);
			pts.add(map("title_fr", ev[i][3], "title_en", ev[i][4], "link_fr", "http://portal.example/" + site + "/fr/evenements/" + (i + 1),
					"link_en", "http://portal.example/" + site + "/en/events/" + (i + 1), "x", r5(d(ROUTE[qc ? 0 : ROUTE.length - 1][1]) + d(ev[i][1])),
					"y", r5(d(ROUTE[qc ? 0 : ROUTE.length - 1][0]) + d(ev[i][0])), "description_fr", ev[i][3] + " le " + fmt("dd/MM à HH'h'mm", Locale.FRENCH, tz, at),
					"description_en", ev[i][4] + " on " + fmt("MMMM d 'at' h:mm a", Locale.US, tz, at)));
		}
		return map("points", pts);
	}

	Object places(String site, boolean fr) {
		boolean qc = "qc".equals(site);
		if (!qc && !"sm".equals(site)) return null;
		String[] keys = {"hotels", "restaurants", "bars", "parkings", "atms"};
		String[] labels = fr ? new String[] {"Hôtel", "Restaurant", "Bar", "Parking", "Guichet"} : new String[] {"Hotel", "Restaurant", "Bar", "Parking", "ATM"};
		String[] words = qc ? new String[] {"du Vieux-Port", "Champlain", "Frontenac"} : new String[] {"Surcouf", "du Sillon", "Intra-Muros"};
		String[] streets = qc ? new String[] {"rue Saint-Paul", "rue Dalhousie", "Grande Allée"} : new String[] {"quai Saint-Louis", "rue de Dinan", "chaussée du Sillon"};
		String city = qc ? "Québec, QC" : "35400 Saint-Malo";
		double lat = d(ROUTE[qc ? 0 : ROUTE.length - 1][0]), lng = d(ROUTE[qc ? 0 : ROUTE.length - 1][1]);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (int k = 0; k < keys.length; k++) {
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < 3; i++) {
				double a = (k * 3 + i) * 0.9, f = 0.002 * (k + i + 1);
				String street = (10 + 7 * k + 3 * i) + " " + streets[i];
				l.add(map("html_attributions", List.of("Listings by <a href=\"http://places.example\">Example Places</a>"), "result",
						map("name", labels[k] + " " + words[i], "formatted_address", street + ", " + city,
								"formatted_phone_number", (qc ? "+1 418-555-01" : "+33 2 99 40 00 ") + k + i,
								"website", k == 4 ? null : "http://portal.example/" + site + "/" + keys[k] + "/" + (i + 1),
								"vicinity", street, "geometry", map("location", map("lat", r5(lat + f * Math.cos(a)), "lng", r5(lng + 1.5 * f * Math.sin(a)))))));
			}
			r.put(keys[k], l);
		}
		return r;
	}

	// Twitter: one tweet every 3 hours, the newest at the last 3-hour mark

	Object tweets(Map<String, String> q, long now) {
		String name = q.getOrDefault("screen_name", "ExampleRaceFeed");
		long since = q.containsKey("since_id") ? Long.parseLong(q.get("since_id")) : 0;
		long max = q.containsKey("max_id") ? Long.parseLong(q.get("max_id")) : Long.MAX_VALUE;
		int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 20;
		Map<String, Object> user = map("name", "Example Race", "screen_name", name, "profile_image_url", "http://tracking.example/images/twitter/" + name + ".png");
		List<Object> l = new ArrayList<Object>();
		// Returns at most 30 tweets, reaching 90 hours back, whatever count asks for; Twitter's
		// user_timeline allows up to 200 per request.
		for (int j = 0; j < 30 && l.size() < count; j++) {
			long t = now / (3 * H) * 3 * H - j * 3 * H, id = t / 1000;
			if (id <= since || id > max) continue;
			String text;
			if (t < start) {
				text = "Start in " + ((start - t + H - 1) / H) + " h: " + BOATS.length + " boats are getting ready in Quebec City!";
			} else {
				int c = (int) (t / (3 * H) % CODES.length);
				Object[][] sl = slot(start, t, 0);
				int b = 0;
				while ((Integer) BOATS[b][0] != c || !Integer.valueOf(1).equals(sl[b][9])) b++;
				text = (Integer) sl[b][10] == 1 ? BOATS[b][1] + " (" + BOATS[b][2] + ") wins the " + CODES[c] + " class in Saint-Malo!"
						: "Day " + ((t - start) / DAY + 1) + ": " + BOATS[b][1] + " leads the " + CODES[c] + " class, " + sl[b][8] + " nm from Saint-Malo";
			}
			Map<String, Object> tw = map("id", id, "text", text, "created_at", fmt("EEE MMM dd HH:mm:ss Z yyyy", Locale.US, TimeZone.getTimeZone("GMT"), new Date(t)), "user", user);
			if (j % 10 == 3) {
				String by = t < start + 5 * DAY ? "VilleDeQuebec" : "VilleSaintMalo";
				tw.put("text", "RT @" + by + ": " + text);
				tw.put("retweeted_status", map("id", id - 600, "text", text, "created_at", fmt("EEE MMM dd HH:mm:ss Z yyyy", Locale.US, TimeZone.getTimeZone("GMT"), new Date(t - 600000)),
						"user", map("name", t < start + 5 * DAY ? "Ville de Québec" : "Ville de Saint-Malo", "screen_name", by, "profile_image_url", "http://tracking.example/images/twitter/" + by + ".png")));
			}
			l.add(tw);
		}
		return l;
	}

	// Helpers

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String fmt(String pattern, Locale l, TimeZone tz, Date d) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, l);
		f.setTimeZone(tz);
		return f.format(d);
	}

	static double d(Object o) {
		return ((Number) o).doubleValue();
	}

	static double num(Map<String, String> q, String k) {
		return Double.parseDouble(q.get(k));
	}

	static double r1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	static double r5(double v) {
		return Math.round(v * 1e5) / 1e5;
	}

	static double dist(double la1, double lo1, double la2, double lo2) {
		double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
				+ Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		return 2 * 3440.065 * Math.asin(Math.sqrt(a));
	}

	static double bearing(double la1, double lo1, double la2, double lo2) {
		double f1 = Math.toRadians(la1), f2 = Math.toRadians(la2), dl = Math.toRadians(lo2 - lo1);
		double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
		return (b + 360) % 360;
	}
}
