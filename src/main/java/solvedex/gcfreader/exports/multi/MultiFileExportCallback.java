/*
 * Hooks that the multi-file export loops call: progress as a path plus the fraction of files done,
 * an interruption check, and the filter, sort order and error handling supplied by the caller.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public interface MultiFileExportCallback {

	public void update(String path, double progress);

	public Predicate<RawTrafficDataPlusFilenameAndTags> getFilter();
	
	public Comparator<RawTrafficDataHeader> getSorter();
	
	public BooleanSupplier getInterruptor();
	
	public boolean error(String path, Throwable error);
}
