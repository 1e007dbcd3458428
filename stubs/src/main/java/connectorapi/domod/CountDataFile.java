// Stand-in for the outside connectorapi library: a count data file as listed on a server or device.
package connectorapi.domod;

public class CountDataFile {
	public String fileName;
	/** Epoch milliseconds. */
	public long date;
	/** Bytes. */
	public long size;
}
