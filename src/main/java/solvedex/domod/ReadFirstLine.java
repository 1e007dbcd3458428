/*
 * Reads only the first line of a file as text, and returns null instead of throwing on any
 * problem.
 */
package solvedex.domod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.function.Function;

public class ReadFirstLine implements Function<File, String> {

	@Override
	public String apply(File t) {
		try {
			return readLine(t);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Returns null for an unreadable file and for an empty file, because readLine gives null at
	 * end of stream; the reader uses the platform default charset and is closed in finally even
	 * when reading throws.
	 */
	public String readLine(File file) throws Exception {
		if (file.canRead() == false) {
			return null;
		}
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(
			new InputStreamReader(new FileInputStream(file)));
			return bufferedReader.readLine();
		} finally {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		}
	}
}
