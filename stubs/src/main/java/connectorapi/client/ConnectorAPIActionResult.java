// Stand-in for the outside connectorapi library: the outcome of one server action.
package connectorapi.client;

public class ConnectorAPIActionResult {
	public final int code;
	/** The server's answer, or the error text. */
	public final String text;

	public ConnectorAPIActionResult(int code, String text) {
		this.code = code;
		this.text = text;
	}

	/** An HTTP 2xx answer. */
	public boolean success() {
		return code >= 200 && code < 300;
	}
}
