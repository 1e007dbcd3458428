/*
 * A filter that accepts records whose VV header section is recording, up to max_files of them.
 */
package solvedex.filemanager.analysisofdimensions;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

import java.util.function.Predicate;

public class SelectVVFiles implements Predicate<RawTrafficDataPlusFilenameAndTags> {
	private int count = 0;
	private int max_files;
	
	public SelectVVFiles(int mf) {
		max_files = mf;
	}
	
	@Override
	public boolean test(RawTrafficDataPlusFilenameAndTags t) {
		boolean isRecording =  (t.data.header.VV.isRecording());
		if (isRecording) { count++; }
		// The count rises before the check, so with max_files 2 the third recording record reaches
		// count 3 and is rejected; the count is never reset.
		return isRecording & count<=max_files;
	}
	
	
}
