/*
 * Represents a project video file tied to a station, with its file path built from the original
 * directory and the name. It can carry the file's bytes in memory and gives display strings for
 * existence, date, time and duration. Instances sort by time, oldest first.
 */
package solvedex.project;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SolveDexProjectFile;
import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;

public class EventFile extends SolveDexProjectVideoFile implements Comparable<SolveDexProjectFile> {
	private static final long serialVersionUID = 1L;

	/**
	 * Builds the instance from the source's directory and name first, then copies the source's
	 * remaining fields over it.
	 */
	public static EventFile copyFrom(SolveDexProjectVideoFile f,String stationID) {
		EventFile result=new EventFile(new File(f.getOriginalDirectory(),f.getName()),stationID);
		result.copyFrom(f);
		return result;
	}
	
	/**
	 * The station ID is stored in upper case. A null stationID throws here.
	 */
	public EventFile(File src,String stationID) {
		set(src);
		super.stationID.set(stationID.toUpperCase());
	}
	
	/**
	 * Reads the whole file into data, and length is taken from the number of bytes read.
	 */
	public static EventFile load(File src,String stationID) throws Exception {
		EventFile result=new EventFile(src,stationID);
		SolveDexProjectVideoFile f=new SolveDexProjectVideoFile();
		f.set(src);
		result.data=CopyUtils.loadBytes(src);
		result.length=result.data.length;
		return result;
	}
		
	public File src() {
		return new File(super.getOriginalDirectory(),super.getName());
	}
	
	/**
	 * A text of "0" in any case is shown as "[DEFAULT]", and null stays null.
	 */
	public String getInterpretedLabel() {
		if (super.getText()==null) {
			return null;
		} else if (super.getText().equalsIgnoreCase("0")) {
			return "[DEFAULT]";
		} else {
			return super.getText();
		}
	}
	
	public byte[] data;
	
	public boolean exists() {
		return src().exists();
	}
	
	public String getExistsX() {
		return exists()?"X":null;
	}
	
	/**
	 * A time of 0 counts as unset, so the method gives null rather than a formatted epoch date.
	 */
	public String getDateStr() {
		if (getTime()==0) {
			return null;
		} else {
			return RawFmtUtils.ISO8601_DATEONLY_format(getTime());
		}
	}
	
	public String getTimeStr() {
		if (getTime()==0) {
			return null;
		} else {
			return RawFmtUtils.ISO8601_TIMEONLY_format(getTime());
		}
	}
	
	public String getDurationStr() {
		return Long.toString(super.durationMin());
	}
	
	/**
	 * Compares only the timestamps, so files with equal times compare as 0.
	 */
	@Override
	public int compareTo(SolveDexProjectFile other) {
		return Long.compare(getTime(),other.getTime());
	}
	
}
