// Stand-in for the outside com.vaultagemedia utility library: unpackers by archive type.
package com.vaultagemedia.io;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UnzipperFactory {

	public interface Unzipper {
		/** Extracts the archive below dir and returns the files written. */
		List<File> unzipTo(File archive, File dir) throws IOException;
	}

	public static final Unzipper zip = Zipper::unzipTo;
}
