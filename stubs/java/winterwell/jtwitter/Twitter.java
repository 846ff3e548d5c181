// Stand-in for the JTwitter library (winterwell.jtwitter), which no Maven registry serves.
// Only the members the app calls: the user timeline of Twitter's REST API v1, fetched with
// HttpURLConnection (so -Dhttp.proxyHost/Port apply) and read with Gson.
package winterwell.jtwitter;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Twitter {

	private BigInteger sinceId;
	private BigInteger untilId;

	/** Only newer tweets than this id; null for no bound. */
	public void setSinceId(BigInteger sinceId) {
		this.sinceId = sinceId;
	}

	/** Only tweets up to this id (inclusive, as max_id); null for no bound. */
	public void setUntilId(BigInteger untilId) {
		this.untilId = untilId;
	}

	/** Newest first. Throws a RuntimeException when the request fails. */
	public List<Status> getUserTimeline(String screenName) {
		String url = "http://api.twitter.com/1/statuses/user_timeline.json?screen_name=" + screenName;
		if (sinceId != null) url += "&since_id=" + sinceId;
		if (untilId != null) url += "&max_id=" + untilId;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try (Reader in = new InputStreamReader(con.getInputStream(), "UTF-8")) {
				Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
						.setDateFormat("EEE MMM dd HH:mm:ss Z yyyy").create();
				return gson.fromJson(in, new TypeToken<List<Status>>(){}.getType());
			}
		} catch (IOException e) {
			// Failures come out as a plain RuntimeException that wraps the IOException, where
			// JTwitter throws its own TwitterException.
			throw new RuntimeException(e);
		}
	}
}
