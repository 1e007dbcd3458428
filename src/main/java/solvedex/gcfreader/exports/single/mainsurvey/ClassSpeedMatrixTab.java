/*
 * Builds the "Class Speed Matrix" sheet from one vclass_count_speed report, filtered by the shared
 * speed-and-class QC filter. Interval values go in column 0 and each series in the following
 * columns, starting at context.startRow. While writing, it keeps per-row and overall sums of the
 * non-null cells.
 */
package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.numeric.vclass_count_speed;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class ClassSpeedMatrixTab extends MainSurvey_Excel_Export_Tab 
{
	public ClassSpeedMatrixTab()
	{
		super("Class Speed Matrix", 1);
	}
	
	@Override
  public NumericReportData doCompute(int reportID, RawTrafficDataPlusFilename dataPlusFile, MainSurvey_CommonContext context) throws Exception
  {
		vclass_count_speed	vcs	=	new vclass_count_speed();
		vcs.filter				=	context.getQCTreatment().getSpeedAndClass();
	  return doCompute(dataPlusFile, vcs);
  }


	@Override
	public void doRender(MainSurvey_CommonContext context) 
	{
		if ( data[0] == null )
			return;


		double	overallTotal	=	0;
		// One running total per X interval, indexed the same way as the rows written below.
		double[] totalsInRow	=	new double[ data[0].X.numberOfIntervals()];
		
		for ( int x = 0; x < data[0].X.numberOfIntervals(); x++ )
		{
			this.setCellValue(x + context.startRow, 0, data[0].X.get(x).getValue());
			
			for ( int s = 0; s < data[0].numberOfSeries(); s++ )
			{
				Number n = data[0].getSeries(s).getValue(x);
				this.setCellValue(x + context.startRow, s + 1, n);
				
				// Missing cells are still passed to setCellValue as null, but they are skipped in
				// both sums.
				if ( n != null )
				{
					totalsInRow[x]	+= n.doubleValue();
					overallTotal	+= n.doubleValue();
				}
			}						
		}
	}
}
