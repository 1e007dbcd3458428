package solvedex.traffic.formats;

/** Well-known file IDs of files that have no date in their name. */
public enum WKTimelessFileID {
	/** Only the header: the station's description. */
	headeronly(0),
	annualhistory(1),
	monthlyhistory(2),
	recentpacket(3),
	recentday(4);

	public final long ID;

	WKTimelessFileID(long id) {
		this.ID = id;
	}

	public static boolean isRecognized(long fileID) {
		for (WKTimelessFileID w : values()) {
			if (w.ID == fileID) return true;
		}
		return false;
	}
}
