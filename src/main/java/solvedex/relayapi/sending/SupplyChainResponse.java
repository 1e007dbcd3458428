package solvedex.relayapi.sending;

import solvedex.relayapi.impl.GCRelayPostResponse;

import java.io.File;

/**
 * The outcome of one relay request: the post response or the fetched file, or the error.
 */
public class SupplyChainResponse {
	public GCRelayPostResponse post;
	public File resultFile;
	public Exception error;

	/**
	 * @return the error's message, or null when the request worked
	 */
	public String getErrorMessage() {
		if (error == null) return null;
		return error.getMessage() != null ? error.getMessage() : error.toString();
	}

	@Override
	public String toString() {
		if (error != null) return getErrorMessage();
		if (resultFile != null) return resultFile.getAbsolutePath();
		return post != null ? post.toString() : "";
	}
}
