// Stand-in for the JTwitter library (winterwell.jtwitter), which no Maven registry serves.
// A tweet as the user timeline JSON gives it; Serializable, as it travels as an intent extra.
package winterwell.jtwitter;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

public class Status implements Serializable {
	private static final long serialVersionUID = 1L;

	private BigInteger id;
	private String text;
	private Date createdAt;
	private User user;
	private Status retweetedStatus;

	public BigInteger getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public User getUser() {
		return user;
	}

	/** The retweeted tweet, or null if this is not a retweet. */
	public Status getOriginal() {
		return retweetedStatus;
	}
}
