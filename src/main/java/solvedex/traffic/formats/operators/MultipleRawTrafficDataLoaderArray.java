package solvedex.traffic.formats.operators;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Loads traffic data files from a list of paths, each when it is reached.
 */
public class MultipleRawTrafficDataLoaderArray implements MultipleRawTrafficDataOperator.MultipleRawTrafficDataLoader {
	/** Whether the records, not only the headers, are wanted. */
	public final boolean loadBody;
	private final File[] files;

	public MultipleRawTrafficDataLoaderArray(boolean loadBody, File[] files) {
		this.loadBody = loadBody;
		this.files = files;
	}

	@Override
	public int numberOfFiles() {
		return files.length;
	}

	/** The number of different station IDs among the file names. */
	@Override
	public int numberOfStations() {
		Set<String> result = new HashSet<>();
		for (File f : files) result.add(new RawTrafficDataPlusFilename(f).getStationID());
		return result.size();
	}

	@Override
	public Iterable<RawTrafficDataPlusFilename> getIterator(boolean loadBody) throws Exception {
		return () -> new Iterator<RawTrafficDataPlusFilename>() {
			int next = 0;

			@Override
			public boolean hasNext() {
				return next < files.length;
			}

			@Override
			public RawTrafficDataPlusFilename next() {
				if (!hasNext()) throw new NoSuchElementException();
				File f = files[next++];
				try {
					RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(f, loadBody);
					return new RawTrafficDataPlusFilename(data, f);
				} catch (Exception e) {
					throw new IllegalStateException("Cannot load " + f, e);
				}
			}
		};
	}
}
