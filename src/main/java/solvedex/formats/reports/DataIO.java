/*
 * Loads a properties file read as UTF-8, not the ISO-8859-1 that Properties.load uses for a byte
 * stream; the stream closes on return or failure.
 */
package solvedex.formats.reports;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class DataIO {
	public static Properties loadProperties(File f) throws IOException {
		Properties result = new Properties();
		try (Reader in = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
			result.load(in);
		}
		return result;
	}
}
