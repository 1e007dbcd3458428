/*
 * Holds per-project totals for raw count files. add counts one file and adds its length on disk.
 * Callers set the other totals directly.
 */
package solvedex.project;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;

public class CountFileSummary {
	
	final public long projectID;

	public String projectStatus;
	public int filesWithNoData;
	public int numberOfFiles;
	public long sizeOfFiles;
	public int numberOfStations;
	public int numberOfCounters;
	public RawTrafficDataPlusFilenameAndTags earliestFile;
		
	public CountFileSummary(long pID) {
		projectID=pID;
	}
	
	public void add(File rawFile,RawTrafficDataFilename rtfn) {
		numberOfFiles++;
		sizeOfFiles+=rawFile.length();
	}
	
	/**
	 * Resets the counters and the status. projectID and earliestFile are left as they are.
	 */
	public void clear() {
		projectStatus=null;
		numberOfStations=0;
		numberOfCounters=0;
		numberOfFiles=0;
		filesWithNoData=0;
		sizeOfFiles=0;
	}

}
