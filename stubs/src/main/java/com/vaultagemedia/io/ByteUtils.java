// Stand-in for the outside com.vaultagemedia utility library: byte and checksum helpers.
package com.vaultagemedia.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class ByteUtils {

	public static final Checksum MD5 = new Checksum("MD5");

	public static class Checksum {
		private final String algorithm;

		Checksum(String algorithm) {
			this.algorithm = algorithm;
		}

		/** The digest of the file's bytes as lower-case hex. */
		public String getChecksum(File f) throws IOException, NoSuchAlgorithmException {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			try (InputStream in = Files.newInputStream(f.toPath())) {
				byte[] buf = new byte[65536];
				for (int n = in.read(buf); n > 0; n = in.read(buf)) md.update(buf, 0, n);
			}
			return HexFormat.of().formatHex(md.digest());
		}
	}
}
