package solvedex.traffic.formats;

/** Traffic data together with the name of its file. */
public class RawTrafficDataPlusFilename {
	public RawTrafficData data;
	public RawTrafficDataFilename fileName;

	public RawTrafficDataPlusFilename() {
		this(new RawTrafficData(), new RawTrafficDataFilename());
	}

	public RawTrafficDataPlusFilename(RawTrafficData data, RawTrafficDataFilename fileName) {
		this.data = data;
		this.fileName = fileName;
	}

	public RawTrafficDataHeader header() {
		return data.header;
	}
}
