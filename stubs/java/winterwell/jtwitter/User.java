// Stand-in for the JTwitter library (winterwell.jtwitter), which no Maven registry serves.
// The author of a tweet, as the user timeline JSON gives it.
package winterwell.jtwitter;

import java.io.Serializable;
import java.net.URI;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String screenName;
	private URI profileImageUrl;

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	public URI getProfileImageUrl() {
		return profileImageUrl;
	}
}
