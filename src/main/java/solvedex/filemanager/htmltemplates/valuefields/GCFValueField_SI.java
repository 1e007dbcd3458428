/*
 * Returns the file's station ID as a long, so an ID containing non-digit characters throws
 * NumberFormatException.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class GCFValueField_SI extends GCFValueField {

	@Override
	public Number doComputeValue(RawTrafficDataPlusFilename value) throws Exception 
	{
		return Long.parseLong(value.getStationID());
	}

}
