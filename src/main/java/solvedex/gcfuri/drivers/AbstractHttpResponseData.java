package solvedex.gcfuri.drivers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Receives the body of an HTTP response: the result of a success, or the error body.
 */
public abstract class AbstractHttpResponseData {

	public abstract void acceptResult(InputStream in) throws Exception;

	public abstract void acceptError(InputStream err) throws Exception;

	/**
	 * Appends the text of the stream (UTF-8), one line per line.
	 */
	public static void appendText(InputStream in, StringBuilder result) throws IOException {
		if (in == null) return;
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			if (result.length() > 0) result.append('\n');
			result.append(line);
		}
	}
}
