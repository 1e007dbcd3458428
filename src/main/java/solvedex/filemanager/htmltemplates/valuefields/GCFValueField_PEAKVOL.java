/*
 * Reads a peak-hour volume for all directions combined from the NSEW series of the
 * statsvol_values_dirto report. The column is chosen by TimeParam, and the value is formatted as
 * an integer.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.formats.reports.numeric.statsvol_values_dirto;
import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class GCFValueField_PEAKVOL  extends GCFValueField {

	enum TimeParam 
	{
		am(statsvol_values_dirto.StatCategory.AMPeak.ordinal()),
		pm(statsvol_values_dirto.StatCategory.PMPeak.ordinal()),
		/**
		 * all uses column index 0 rather than a StatCategory ordinal.
		 */
		all(0);
		public final int StatsVolParamID;
		TimeParam(int p) { this.StatsVolParamID = p; }
	}
	
	private TimeParam param = TimeParam.all;
	
	
	public GCFValueField_PEAKVOL() {
		
		this.format = GCFValueFieldFormats.getAsInteger();
	}
	
	@Override
	public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {
		
		return super.getReportValue(file.fileName, "statsvol_values_dirto", "NSEW", param.StatsVolParamID);
	}
	protected void applyParam(String paramStr) throws Exception
	{
		try
		{
			// Matching ignores case. An unknown name or null text keeps the previous setting,
			// which is all by default.
			this.param = TimeParam.valueOf(paramStr.toLowerCase());
		}
		catch (Exception ex)
		{
			// swallow!
		}
		
	}

}
