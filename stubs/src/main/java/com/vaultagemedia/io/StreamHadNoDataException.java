// Stand-in for the outside com.vaultagemedia utility library: a response or stream that carried no data.
package com.vaultagemedia.io;

import java.io.IOException;

public class StreamHadNoDataException extends IOException {
	private static final long serialVersionUID = 1L;

	public StreamHadNoDataException(String message) {
		super(message);
	}
}
