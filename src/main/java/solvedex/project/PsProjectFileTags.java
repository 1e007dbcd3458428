/*
 * Keeps tags and timeframes for a project's raw count files, keyed by RawTrafficDataFilename. Tag
 * names are set and read by numeric index or ID. Each file's tag value carries both a boolean and
 * a string. Timeframes are start and end times attached to a file and removed by index.
 */
package solvedex.project;

import solvedex.domod.TagInformation;
import solvedex.domod.TagValues;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.util.List;
import java.util.function.Function;

public interface PsProjectFileTags {
	
	public TagInformation getInformation(int tagID) throws Exception ;

	public void setInformation(int index,String name) throws Exception;

	public TagValues getValues(RawTrafficDataFilename rtfn) throws Exception;

	public void setValue(RawTrafficDataFilename rtfn,int tag_id,boolean bool_val,String str_val) throws Exception;

	public File getVehicleTagFile(RawTrafficDataFilename rawFilename) throws Exception;

	/**
	 * Moves a file's tag and timeframe entries from the old filename to the new one and reports
	 * success as a boolean.
	 */
	public boolean rename(
			RawTrafficDataFilename oldFileName, RawTrafficDataFilename newFileName)
					throws Exception;

	/**
	 * The two flags choose whether tags, timeframes or both are cleared for the file, and an int
	 * count is returned.
	 */
	public int clear(RawTrafficDataFilename rawFilename, boolean clearTags, boolean clearTimeframes) throws Exception;

	public void clearAll() throws Exception;

	public boolean hasTimeframes(RawTrafficDataFilename rawFilename);

	public List<Timeframe> getTimeframes(RawTrafficDataFilename rawFilename) throws Exception;

	public void addTimeframe(RawTrafficDataFilename rawFilename, long startTime, long endTime) throws Exception;

	public void removeTimeframe(
			RawTrafficDataFilename rawFilename, int index)
					throws Exception;

	/**
	 * Exposes the per-file timeframe lookup as a Function for code that takes one.
	 */
	public Function<RawTrafficDataFilename, List<Timeframe>> getTimeframeFunction();

}
