/*
 * Declares the "Speed Detailed Data" sheet with one report slot. Compute yields null and doRender
 * writes nothing, so the sheet holds only what render's header and footer step adds.
 */
package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class SpeedDetailsTab extends MainSurvey_Excel_Export_Tab 
{
	public SpeedDetailsTab()
	{
		super("Speed Detailed Data", 1);
	}

	@Override
  protected NumericReportData doCompute(int reportID, RawTrafficDataPlusFilename dataPlusFile, MainSurvey_CommonContext context) throws Exception
  {
	  return null;
  }


	@Override
	public void doRender(MainSurvey_CommonContext context) throws Exception
	{
	}
}
