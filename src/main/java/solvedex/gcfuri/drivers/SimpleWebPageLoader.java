package solvedex.gcfuri.drivers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP GET that hands the response to a receiver.
 */
public class SimpleWebPageLoader {

	/**
	 * A server answered with an error status.
	 */
	public static class InvalidResponse extends Exception {
		private static final long serialVersionUID = 1L;
		public final int code;
		public final String address;
		public final String message;
		/** the error body the server sent */
		public final String originalError;
		/** the normal body, when the server sent one */
		public final String originalOutput;

		public InvalidResponse(int code, String address, String message, String originalError, String originalOutput) {
			super("HTTP " + code + (message != null ? " " + message : "") + " from " + address);
			this.code = code;
			this.address = address;
			this.message = message;
			this.originalError = originalError;
			this.originalOutput = originalOutput;
		}
	}

	/**
	 * The receiver gets the body on a 2xx status, and the error body otherwise.
	 * 
	 * @return the status code
	 */
	public static int GET(String url, Map<String, String> headers, AbstractHttpResponseData receiver) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(30000);
		c.setReadTimeout(60000);
		if (headers != null) headers.forEach(c::setRequestProperty);
		int code = c.getResponseCode();
		if (code >= 200 && code < 300) {
			try (InputStream in = c.getInputStream()) {
				receiver.acceptResult(in);
			}
		} else {
			InputStream err = c.getErrorStream();
			if (err != null) {
				try (InputStream in = err) {
					receiver.acceptError(in);
				}
			}
		}
		return code;
	}
}
