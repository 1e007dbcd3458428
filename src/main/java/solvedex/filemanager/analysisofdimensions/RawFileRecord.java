package solvedex.filemanager.analysisofdimensions;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;

/**
 * Wraps a raw file for listing; ordering follows the wrapped file's toString, not the display
 * label.
 */
public class RawFileRecord  implements Comparable<RawFileRecord>  {
	public final RawTrafficDataPlusFilenameAndTags rawFile;
	
	private final String label;
	private final int maxClass;
	
	public RawFileRecord(RawTrafficDataPlusFilenameAndTags r) {
		rawFile = r;
		RTDFilenameToString toStr = new RTDFilenameToString();
		label = toStr.apply(rawFile);

		// Files that do not record TC report 0, so callers can treat 0 as "no classes".
		if (!rawFile.data.header.T.TC.isRecording()) {
			maxClass = 0;
		} else {
			maxClass = rawFile.data.header.T.TC.HighestClassID;
		}
	}

	/** gets the tag file that was produced from this file
	 * 
	 * @return the associated file
	 */
	public File getVehicleRecTagFile() {
		return rawFile.getVehicleRecTagFile();
	}

	/** get the maximum classID
	 * @return the maximum valid classID for this file, or 0 when the file does not record classes
	 */
	public int getMaxClass() {
		return maxClass;
	}

	@Override
	public int compareTo(RawFileRecord other) {
		// Sorts by the raw file's string form, which can differ from the label shown to the user.
		return rawFile.toString().compareTo(other.rawFile.toString());
	}

	public RawTrafficDataFilename fileName() {
		return rawFile.fileName;
	}

	@Override
	public String toString () {
		return label;
	}
	

	/**
	 * Equality is by file name string only, so two records for the same name match even if their
	 * data differs.
	 */
	public boolean matches (RawTrafficDataFilename fn) {
		return (rawFile.fileName.toString().equals(fn.toString()));
	}
}
