/*
 * Wraps RawTrafficDataPlusFilename with a set of file tag values and an optional vehicle tag
 * record file, so a raw traffic file carries extra per-file metadata beside its data and name.
 * Tags are added through addFileTagValues or copied by the copy constructor, and getTimeFrames
 * decodes the entry stored under key 9 into Timeframe objects through
 * RawTrafficDataTimeframeNoteIO.
 */
package solvedex.domod;

import solvedex.project.impl.RawTrafficDataTimeframeNoteIO;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.List;

public class RawTrafficDataPlusFilenameAndTags extends RawTrafficDataPlusFilename {
	public RawTrafficDataPlusFilenameAndTags(RawTrafficData rtd, File rawFile) {
		super(rtd, rawFile);
	}

	public RawTrafficDataPlusFilenameAndTags(File rawFile) {
		super(rawFile);
	}

	public RawTrafficDataPlusFilenameAndTags(RawTrafficDataPlusFilenameAndTags f) {
		super(f.data, f.fileName);
		fileSize = f.fileSize;
		addFileTagValues(f.fileTagValues, f.vehTagRecFile);
		fileTagValues.addAll(f.fileTagValues);
		vehTagRecFile = f.vehTagRecFile;
	}

	/**
	 * Pairs an empty RawTrafficData with a timeless filename built from the file ID, passing null
	 * as the first argument to createTimeless.
	 */
	public RawTrafficDataPlusFilenameAndTags(WKTimelessFileID fileID) {
		super(new RawTrafficData(), RawTrafficDataFilename.createTimeless(null,fileID));
	}

	/**
	 * Initialised after super returns and before any constructor body runs, so the copy
	 * constructor can add to it even though it is declared below the constructors.
	 */
	private final TagValues fileTagValues = new TagValues();
	private File vehTagRecFile;

	public void addFileTagValues(TagValues t, File vehicleTagFile) {
		this.fileTagValues.addAll(t);
		this.vehTagRecFile = vehicleTagFile;
	}

	/**
	 * Returns the live collection, so changes made by a caller show up in later getTimeFrames
	 * calls.
	 */
	public final TagValues getFileTagValues() {
		return this.fileTagValues;
	}

	public File getVehicleRecTagFile() {
		return this.vehTagRecFile;
	}

	/**
	 * False when no vehicle tag file was given, or when that file does not exist on disk at the
	 * time of the call.
	 */
	public boolean getHasVehicleTags() {
		if (this.vehTagRecFile == null) {
			return false;
		}
		return this.vehTagRecFile.exists();
	}

	public List<Timeframe> getTimeFrames() {
		RawTrafficDataTimeframeNoteIO io = new RawTrafficDataTimeframeNoteIO();
		return io.decode(this.fileTagValues.get(9));
	}

	public String toString() {
		return getStationID() + " " + super.fileName.toString();
	}

}
