/*
 * File row for a gcf traffic data file. Station, name, size, date and tags come from the parsed
 * data rather than from the registry record, while the remaining getters still use the registry
 * record.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.WKTagIDs;

import java.util.Date;

public class TrafficServerFileRecord_GCF extends TrafficServerFileRecord {
	private final RawTrafficDataPlusFilenameAndTags file;

	public TrafficServerFileRecord_GCF(RawTrafficDataPlusFilenameAndTags file, UploadedFileRegistryRecord rawFile) {
		super(RecognizedFileTypeEnum.gcf, rawFile);
		this.file=file;
		// Files tagged as recount start unchecked, so getIgnore reports true for them until the
		// user checks them.
		if(file.getFileTagValues().contains(WKTagIDs.recount.ordinal())) {
			super.getChecked().set(false);
		}
	}

	@Override
	public String getStationID() {
		return file.getStationID();
	}

	@Override
	public String getFilename() {
		return file.fileName.toString();
	}

	@Override
	public Long getSize() {
		return file.fileSize;
	}

	@Override
	public Date getDate() {
		return file.fileName.getStartDate().getTime();
	}

	@Override
	public String getTags() {
		// An empty tag set gives null, the same as the base class. Otherwise the tag values are
		// joined with '.' between them.
		if(file.getFileTagValues().size()==0) {
			return null;
		}
		return file.getFileTagValues().toString('.');
	}
}
