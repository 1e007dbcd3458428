package solvedex.traffic.formats;

/** Well-known file IDs of files that have no date. */
public enum WKTimelessFileID {
	headeronly, annualhistory, monthlyhistory, recentpacket, recentday;
}
