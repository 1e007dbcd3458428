/*
 * Builds the one-report "Class Bins" sheet. Compute fills data[0] with a channel_count_vclass
 * report limited by the shared speed-and-class filter. Render writes that report as a grid: one
 * row per X interval and one column per series.
 */
package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.numeric.channel_count_vclass;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class ClassBinsTab extends MainSurvey_Excel_Export_Tab 
{
	public ClassBinsTab()
	{
		super("Class Bins", 1);
	}

	@Override
  public NumericReportData doCompute(int reportID, RawTrafficDataPlusFilename dataPlusFile, MainSurvey_CommonContext context) throws Exception
  {
		channel_count_vclass	ccv	=	new channel_count_vclass();
		// The filter comes from the context's QC treatment, which init sets, so init must run
		// before compute.
		ccv.filter					=	context.getQCTreatment().getSpeedAndClass();
	  return doCompute(dataPlusFile, ccv);
  }


	@Override
	public void doRender(MainSurvey_CommonContext context) 
	{
		// A null report means the fragment declined to initialise, so no cells are written here.
		if ( data[0] == null )
			return;

		for ( int x = 0; x < data[0].X.numberOfIntervals(); x++ )
		{
			// Rows start at context.startRow. Column 0 holds the interval value, and series s goes
			// in column s + 1 of the same row.
			this.setCellValue(x + context.startRow, 0, data[0].X.get(x).getValue());
			for ( int s = 0; s < data[0].numberOfSeries(); s++ )
			{
				Number n = data[0].getSeries(s).getValue(x);
				this.setCellValue(x + context.startRow, s + 1, n);						
			}				
		}
		// Series titles go in the row just above the first data row, in the same column as their
		// values.
		for ( int s = 0; s < data[0].numberOfSeries(); s++ )												
			this.setCellValue(context.startRow - 1, s + 1, data[0].getSeries(s).getTitle());
	}
}
