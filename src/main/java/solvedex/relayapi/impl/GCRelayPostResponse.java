package solvedex.relayapi.impl;

import java.util.Map;

/**
 * What the relay answered to a post: whether it was taken, its message and where the file went.
 */
public class GCRelayPostResponse {
	public boolean result;
	public String message;
	/** the path of the stored file on the relay */
	public String gcpath;
	/** the address the file was posted to */
	public String endpoint;

	public static GCRelayPostResponse fromJSON(Map m, String endpoint) {
		GCRelayPostResponse r = new GCRelayPostResponse();
		r.endpoint = endpoint;
		if (m != null) {
			Object res = m.get("result");
			r.result = res == null || Boolean.parseBoolean(res.toString());
			r.message = m.get("message") != null ? m.get("message").toString() : null;
			r.gcpath = m.get("gcpath") != null ? m.get("gcpath").toString() : null;
		}
		return r;
	}

	@Override
	public String toString() {
		return (result ? "OK" : "FAILED") + (message != null ? " " + message : "") + (endpoint != null ? " [" + endpoint + "]" : "");
	}

	/**
	 * The relay refused a post.
	 */
	public static class GCRelayPostResponseException extends Exception {
		private static final long serialVersionUID = 1L;
		public final GCRelayPostResponse response;

		public GCRelayPostResponseException(GCRelayPostResponse response) {
			super(response.message != null ? response.message : response.toString());
			this.response = response;
		}
	}
}
