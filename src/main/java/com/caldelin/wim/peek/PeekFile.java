package com.caldelin.wim.peek;

import java.io.File;

/** A Peek traffic counter (PRN) file and its site header. */
public class PeekFile {

	public static class Header {
		public String stationID;
		public String siteID;
		public String city;
		public String county;
		public String description;
	}

	public final File file;
	public final Header header = new Header();

	public PeekFile(File file) {
		this.file = file;
	}
}
