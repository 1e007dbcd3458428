// Stand-in for the outside com.vaultagemedia utility library: Base64 text of bytes, on java.util.Base64.
package com.vaultagemedia.apputils;

import java.util.Base64;

public class Base64EncoderDecoder {

	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Line breaks in the text are ignored. */
	public byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
