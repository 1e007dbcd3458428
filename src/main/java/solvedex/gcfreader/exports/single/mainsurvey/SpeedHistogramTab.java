/*
 * Builds the "Speed Histogram" sheet from two reports, both filtered by the shared speed-and-class
 * filter. Slot 0 is a cartruck_count_speed report; slot 1 is a channel_count_speed report built by
 * createFromVV with the _5kph classification. Render writes slot 0's series from column 1 and slot
 * 1's series from column 6. Both use column 0 of the same rows for interval values.
 */
package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.numeric.cartruck_count_speed;
import solvedex.formats.reports.numeric.channel_count_speed;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.util.function.Predicate;

public class SpeedHistogramTab extends MainSurvey_Excel_Export_Tab 
{
	public SpeedHistogramTab()
	{
		super("Speed Histogram", 2);
	}

	@Override
  public NumericReportData doCompute(int reportID, RawTrafficDataPlusFilename dataPlusFile, MainSurvey_CommonContext context) throws Exception
  {
		// compute calls this once per slot, reportID 0 then 1, matching the 2 passed to the
		// constructor.
		if ( reportID == 0 )
		{
			cartruck_count_speed	ctcs	=	new cartruck_count_speed();
			ctcs.filter						=	context.getQCTreatment().getSpeedAndClass();
			return doCompute(dataPlusFile, ctcs);
		}
		else if ( reportID == 1 )
		{
			final Predicate<VehicleRec>	filter		=	context.getQCTreatment().getSpeedAndClass();
			// Built directly rather than through the shared doCompute helper, so no doInit check
			// applies to this slot.
			final NumericReportData		nrd			=	channel_count_speed.createFromVV(dataPlusFile.fileName, dataPlusFile.data, filter, WKClassificationSystemName._5kph);
			
			return	nrd;
		}
		
		// Returned for any reportID other than 0 or 1.
		return null;
  }


	@Override
	public void doRender(MainSurvey_CommonContext context) 
	{
		// Rendering of both slots stops when slot 0 is null.
		if ( data[0] == null )
			return;
	
		int c;
		c = 0;
		for ( int x = 0; x < data[c].X.numberOfIntervals(); x++ )
		{
			this.setCellValue(x + context.startRow, 0, data[c].X.get(x).getValue());
			double totalInRow = 0;
			for ( int s = 0; s < data[c].numberOfSeries(); s++ )
			{
				Number n = data[c].getSeries(s).getValue(x);
				this.setCellValue(x + context.startRow, s + 1, n);						


				if ( n != null )
				{
					totalInRow += data[c].getSeries(s).getValue(x).doubleValue();
				}
			}				

		}	
		
		
		
		// per-channel speed bins are written from column 6
		c = 1;
		for ( int x = 0; x < data[c].X.numberOfIntervals(); x++ )
		{
			// Both blocks write column 0 of the same rows, so slot 1's interval values overwrite
			// slot 0's wherever the row ranges overlap.
			this.setCellValue(x + context.startRow, 0, data[c].X.get(x).getValue());
			double totalInRow = 0;
			for ( int s = 0; s < data[c].numberOfSeries(); s++ )
			{
				Number n = data[c].getSeries(s).getValue(x);
				// Slot 0's series fill columns 1 to n, so they stay clear of these columns only
				// while slot 0 has at most five series.
				this.setCellValue(x + context.startRow, s + 6, n);						


				if ( n != null )
				{
					totalInRow += data[c].getSeries(s).getValue(x).doubleValue();
				}
			}				

		}	
	}
		
}
