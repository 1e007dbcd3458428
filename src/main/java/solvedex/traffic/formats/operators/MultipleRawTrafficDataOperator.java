package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

/**
 * Makes one traffic data set from several files.
 */
public interface MultipleRawTrafficDataOperator {

	/** Gives the files one by one, so they need not all be in memory at once. */
	interface MultipleRawTrafficDataLoader {
		int numberOfFiles();

		int numberOfStations();

		Iterable<RawTrafficDataPlusFilename> getIterator(boolean loadBody) throws Exception;
	}

	RawTrafficData operate(MultipleRawTrafficDataLoader loader) throws Exception;
}
