package solvedex.traffic.formats;

import java.io.File;

/** Traffic data together with the name (and size) of its file. */
public class RawTrafficDataPlusFilename {
	public RawTrafficData data;
	public RawTrafficDataFilename fileName;
	public long fileSize;

	public RawTrafficDataPlusFilename() {
		this(new RawTrafficData(), new RawTrafficDataFilename());
	}

	public RawTrafficDataPlusFilename(RawTrafficData data) {
		this(data, new RawTrafficDataFilename());
	}

	public RawTrafficDataPlusFilename(RawTrafficData data, RawTrafficDataFilename fileName) {
		this.data = data;
		this.fileName = fileName;
	}

	public RawTrafficDataPlusFilename(RawTrafficData data, String fileName) {
		this(data, new RawTrafficDataFilename(fileName));
	}

	public RawTrafficDataPlusFilename(RawTrafficData data, File file) {
		this(data, new RawTrafficDataFilename(file.getName()));
		this.fileSize = file.length();
	}

	/** The data is left unset; only the name and size are taken from the file. */
	public RawTrafficDataPlusFilename(File file) {
		this(null, file);
	}

	public RawTrafficDataHeader header() {
		return data.header;
	}

	/** The station ID of the file name. */
	public String getStationID() {
		return fileName.getStationID();
	}
}
