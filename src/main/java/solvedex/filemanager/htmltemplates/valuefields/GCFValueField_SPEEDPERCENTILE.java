/*
 * Reads a speed statistic for all directions combined from the statsspeed_values_dirto report,
 * formatted as "0.0" by default.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.formats.reports.numeric.statsspeed_values_dirto;
import solvedex.formats.reports.numeric.statsspeedindex_enum;
import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class GCFValueField_SPEEDPERCENTILE extends GCFValueField {

	int percentile = 85;
	
	GCFValueField_SPEEDPERCENTILE()
	{
		this.format = GCFValueFieldFormats.getFormat("0.0");
	}
	@Override
	public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {

		
		statsspeed_values_dirto MAGIC_REPORT = new statsspeed_values_dirto();
		
		// -1 selects the mean. Every other value, including the default 85, reads the
		// _85Percentile entry.
		if (percentile == -1)
		{
			return super.getReportValue(file.fileName, "statsspeed_values_dirto", MAGIC_REPORT.getAllDirectionsSeriesID()
										, statsspeedindex_enum._Mean.ordinal());
		}
		else
		{
			return super.getReportValue(file.fileName, "statsspeed_values_dirto", MAGIC_REPORT.getAllDirectionsSeriesID()
									, statsspeedindex_enum._85Percentile.ordinal());
		}
	}
	protected void applyParam(String p) throws Exception
	{
		// "avg" in any letter case maps to -1. Other text must parse as an int, or parseInt throws
		// NumberFormatException.
		if (p.equalsIgnoreCase("avg"))
		{
			percentile = -1;
		}
		else
		{
			this.percentile = Integer.parseInt(p);
		}
	}
	protected void applyFormat(String f) throws Exception
	{
		// Only the exact string "mph" changes the format; any other string keeps the current one.
		if (f.equals("mph"))
			this.format = GCFValueFieldFormats.getSpeed(f);
	}

}
