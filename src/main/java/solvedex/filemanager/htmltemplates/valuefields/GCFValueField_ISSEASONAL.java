/*
 * Reports 1 when the open/close dates file has an entry for the file's station and 0 otherwise,
 * shown through a boolean format whose default pattern is "yn".
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class GCFValueField_ISSEASONAL extends GCFValueField {

	GCFValueField_ISSEASONAL()
	{
		this.format = GCFValueFieldFormats.getBoolean("yn");
	}
	@Override
	public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {

		Long value = GCFValueField_OPENDATE.getOpenDate_KLUDGE(file);
		return value != null ? 1 : 0;
	}
	public void applyFormat(String p) throws Exception
	{
		this.format = GCFValueFieldFormats.getBoolean(p);
	}

}
