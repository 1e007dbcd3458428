/*
 * Collects file metadata from a project scan, optionally filtered, and stops the scan once enough
 * files are kept. It is both the receiver passed to the scan and an iterable and list view of the
 * kept files. Helpers return their distinct station IDs and their file names.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class MultiFileReceiverList implements RawTrafficDataHeaderReceiver, Iterable<RawTrafficDataPlusFilenameAndTags> {

	private final List<RawTrafficDataPlusFilenameAndTags> files = new ArrayList<>();

	private final int maxFiles;

	private Predicate<RawTrafficDataPlusFilenameAndTags> filter;

	public Map<File, Throwable> errors;

	public MultiFileReceiverList(int _maxFiles, Predicate<RawTrafficDataPlusFilenameAndTags> filter) {
		// A negative limit means no limit.
		maxFiles = _maxFiles < 0 ? Integer.MAX_VALUE : _maxFiles;
		this.filter = filter;
	}

	public List<RawTrafficDataPlusFilenameAndTags> asList() {
		return this.files;
	}

	@Override
	public boolean onStart(int nFiles) {
		return true;
	}

	@Override
	public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags rtd) {
		if (filter != null) {
			if (filter.test(rtd)) {
				files.add(rtd);
			}
		} else {
			files.add(rtd);
		}

		// Returns exit once the kept count reaches the limit. With a limit of 2, the call that
		// keeps the second file stops the scan; with 0, the very first call returns exit.
		return files.size() < maxFiles ? ReceiveResponse.normal : ReceiveResponse.exit;
	}

	public int size() {
		return files.size();
	}

	public Collection<String> getStationIDs() {
		HashSet<String> result = new HashSet<>();
		for (RawTrafficDataPlusFilename fn : files) {
			// IDs are upper-cased, so IDs that differ only in case are counted once.
			result.add(fn.getStationID().toUpperCase());
		}
		return result;

	}

	@Override
	public Iterator<RawTrafficDataPlusFilenameAndTags> iterator() {
		return files.iterator();
	}

	public List<RawTrafficDataFilename> getFileNames() {
		ArrayList<RawTrafficDataFilename> result = new ArrayList<>();
		for (RawTrafficDataPlusFilename R : files) {
			result.add(R.fileName);
		}
		return result;
	}
}
