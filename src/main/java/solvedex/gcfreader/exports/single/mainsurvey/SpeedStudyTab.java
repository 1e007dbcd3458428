package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.domod.DecimalFormatEnum;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.algorithms.FullSpeedDistribution;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;

/**
 * Speed Study Summary
 * 
 * Average speed							
	Median speed							
	85th percentile speed							
	95th percentile speed							
	Pace Speed							
	Pace range (kph)							
	Percent of traffic in pace (%) 							
	Number of drivers above speed limit							
	Percent of drivers above speed limit (%)							
	Average of drivers above speed limit							
 * 
 *
 */
public class SpeedStudyTab extends MainSurvey_Excel_Export_Tab 
{
	final SpeedLimit		speedLimit;
	SpeedStudyInfo			result;

	
	public SpeedStudyTab(SpeedLimit		speedLimit)
	{
		super("Speed Study", 1);
		this.speedLimit		=	speedLimit;
	}
	

	
	@Override
  public NumericReportData doCompute(int reportID, RawTrafficDataPlusFilename dataPlusFile, MainSurvey_CommonContext context) throws Exception
 	{
 		// A fresh result is built for each compute, so distributions never carry over from an
 		// earlier file.
 		result			= 	new SpeedStudyInfo(dataPlusFile.header(), speedLimit, context.options.getMaxSpeedDist());

		// Every vehicle passing the speed and class filter is fed to result.accept.
		dataPlusFile.data.observations(context.getQCTreatment().getSpeedAndClass(), result);		
	 
		return	null;
	}



	/**
	 * Add data points into collection distribution
	 * <p>
	 * Reused for each report render...
	 *
	 */
	static public class SpeedStudyInfo   implements Consumer<VehicleRec>
	{
		// Result
		public final SpeedLimit			sl;
		public FullSpeedDistribution	countsInKph;	
		public FullSpeedDistribution	countsInKph_NorE;			// These will be zero if there is only one channel.	
		public FullSpeedDistribution	countsInKph_SorW;	
		

		// Station used to look up channel directions
		private final RawTrafficDataStation	S;

		
		
		
		public SpeedStudyInfo(RawTrafficDataHeader	header, SpeedLimit	sl, int MAX_SPEED_DIST_KPH)
		{
			this.S						=	header.S;
			this.sl						=	sl;
			
			int	speedLimitKph			=	(int) sl.getNominalLimitKph();
			
			countsInKph					= 	FullSpeedDistribution.createKph(speedLimitKph, MAX_SPEED_DIST_KPH);
			countsInKph_NorE			= 	FullSpeedDistribution.createKph(speedLimitKph, MAX_SPEED_DIST_KPH);
			countsInKph_SorW			= 	FullSpeedDistribution.createKph(speedLimitKph, MAX_SPEED_DIST_KPH);
								
		}
		
		
		@Override
		public void accept(VehicleRec v)
		{
			countsInKph.addObservation(v.getSpeedKph());
			
			// Vehicles are split only by their channel's to1 direction; anything not north or east
			// goes to the south/west distribution.
			boolean isNorthOrEast = this.S.getChannel(v.channelID).to1.getDir().isNorthOrEast();
			
			if ( isNorthOrEast )
				countsInKph_NorE.addObservation(v.getSpeedKph());
			else
				countsInKph_SorW.addObservation(v.getSpeedKph());
		}
		
	}
	
	


	@Override
	public void doRender(MainSurvey_CommonContext context) throws Exception
	{
		// The three blocks start at rows 14, 21 and 28: overall first, then north/east, then
		// south/west. Each block uses two rows.
		renderSpeedBlock(result.countsInKph, context.options.speedStudyPaceSpreadKph, 14);
		renderSpeedBlock(result.countsInKph_NorE, context.options.speedStudyPaceSpreadKph, 21);
		renderSpeedBlock(result.countsInKph_SorW, context.options.speedStudyPaceSpreadKph, 28);
	}
	
	
	/**
	 * Write the speed statistics, pace and over-limit figures of one distribution starting at ROW.
	 */
	private void renderSpeedBlock(FullSpeedDistribution 	counts, int PACE_SPREAD_KPH, int ROW)
	{
		FullSpeedDistribution.PaceDataPoint	pace	=	counts.getPaceKph(PACE_SPREAD_KPH);
		

		super.setCellValue(ROW, 2, counts.getMean());		// average speed
		super.setCellValue(ROW, 6, counts.getMedian());
		super.setCellValue(ROW, 11, counts.get85thPercentile());
		super.setCellValue(ROW, 15, counts.get95thPercentile());
		
		// This row shows the pace midpoint, its bin count and the share of traffic inside the
		// pace. For example, 300 of 1000 gives "30.00%". If the total is zero the share is NaN.
		String line = "(" + pace.mid() + ") " + pace.numBins + " (" + DecimalFormatEnum.df2.apply(100.0 * pace.observations / counts.getTotal())  + "%)";
		

		super.setCellValue(ROW + 1, 6, line);
		
		// The over-limit cells are left blank when no vehicle exceeded the limit.
		if ( counts.overLimitsKph.getTotalOverLimit() > 0 )
		{
			super.setCellValue(ROW + 1, 11, (counts.overLimitsKph.getTotalOverLimit() + " (" + DecimalFormatEnum.df2.apply(100.0 * counts.overLimitsKph.getFractionOverLimit())  + "%)"));

			super.setCellValue(ROW + 1, 15, counts.overLimitsKph.getAverageOverLimit());
		}


	}

		
}
