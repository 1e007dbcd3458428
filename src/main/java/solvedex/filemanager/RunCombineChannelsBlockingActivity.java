/*
 * Merges several raw traffic data files into one dataset for a station as a blocking job that
 * reports progress through a predicate. The constructor sorts the inputs and keeps their file
 * names in that order. Before apply or exec runs, the caller must set stationID and the channel ID
 * mode, since exec reads both without checks. exec has the file operations manager merge the
 * sources, stamps the station ID, names the result by the day of its first observation and a fixed
 * file ID, stores it, and hands it to oncomplete. apply wraps exec so failures are returned rather
 * than thrown.
 */
package solvedex.filemanager;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.operators.CombineChannels;

import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;

public class RunCombineChannelsBlockingActivity implements Function<DoublePredicate,Exception> {

	private final GCFileOperationsManager opMan;
	private final String[] sourceNames;

	/**
	 * Every merged output gets this file ID in its filename.
	 */
	public static final int WKMergedFileID = 10002;

	public String stationID;
	/**
	 * Only the ordinal reaches simpleMerge, so reordering the CombineChannelsMode constants
	 * changes the value sent.
	 */
	public CombineChannels.CombineChannelsMode channelidmode_existing_unique_directional;
	public Consumer<RawTrafficDataPlusFilename> oncomplete;

	private RawTrafficDataPlusFilename result;	

	public RunCombineChannelsBlockingActivity(List<RawTrafficDataPlusFilenameAndTags> filesThatCanMerge, GCFileOperationsManager opMan) {
		this.opMan = opMan;

		// Sorting reorders the caller's own list, not a copy.
		Collections.sort(filesThatCanMerge, new SortRawTrafficDataPlusFilenameAndTagsByDate());

		this.sourceNames = new String[filesThatCanMerge.size()];
		for (int i = 0; i < filesThatCanMerge.size(); i++) {
			this.sourceNames[i] = filesThatCanMerge.get(i).fileName.toString();
		}
	}

	@Override
	public Exception apply(DoublePredicate progress) {
		// Stays null on success, so a null return means the merge finished.
		Exception result = null;
		
		try {
			exec(progress);
		} catch (Exception e) {
			result = e;
		}
		
		return result;
	}
	
	public void exec(DoublePredicate progress) throws Exception {
		// A null mode throws a NullPointerException here before any merging starts.
		RawTrafficData newData = this.opMan.simpleMerge(this.sourceNames, this.channelidmode_existing_unique_directional.ordinal(), progress);

		newData.header.S.SI.set(this.stationID);

		// Element 0 is the first observation; resetMidnight moves it to the start of that day, so
		// the filename carries the day on which the data begins.
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(newData.getFirstAndLastObservation()[0].getTime());
		RawFmtUtils.resetMidnight(gc);

		RawTrafficDataFilename fN = new RawTrafficDataFilename();
		fN.setStationID(this.stationID);
		fN.setStartDate(gc);
		fN.fileID = WKMergedFileID;

		this.result = new RawTrafficDataPlusFilename(newData, fN);
		
		// Runs on exec's thread after result is set; if the callback throws, apply returns that
		// exception even though getResult already holds the merged data.
		if (this.oncomplete != null) {
			this.oncomplete.accept(this.result);
		}
	}
	
	public RawTrafficDataPlusFilename getResult() {
		return this.result;
	}

	/* ****************************************************************************************************************************************/
	static class SortRawTrafficDataPlusFilenameAndTagsByDate implements Comparator<RawTrafficDataPlusFilenameAndTags> {

		public SortRawTrafficDataPlusFilenameAndTagsByDate() {
		}

		@Override
		public int compare(RawTrafficDataPlusFilenameAndTags o1, RawTrafficDataPlusFilenameAndTags o2) {
			// Orders by the lexical String.compareTo of each entry's toString text, so uppercase
			// sorts before lowercase and digits compare one character at a time.
			return o1.toString().compareTo(o2.toString());
		}

	};

}
