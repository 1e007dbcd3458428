/*
 * Holds the state shared by all tabs of one main-survey export. This includes a report time fixed
 * at construction, the output file name, speed limit, project, temp map image, row offsets and
 * date styles. It also holds an options object whose QC treatment carries the speed-and-class
 * filter the tabs read. init must be called before the tabs compute, because it sets the file
 * name, project, export context and filter from the data file. The context also supplies the
 * footer and client strings used when tabs render.
 */
package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.domod.SolveDexProject;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.SpeedLimit;

import java.io.File;

public class MainSurvey_CommonContext
{
	/**
	 * Captured once when the context is created, so every tab and footer shows the same moment.
	 */
	public final long 							time	= System.currentTimeMillis(); 
	public final String 						timeStr	= RawFmtUtils.simpleDateFormat("HH:mm EEEE, dd MMM yyyy").format(time);

  	public String								xlsFileName;
 	public SpeedLimit 							speedLimit;
	public FileExportContext 					exportContext;
	public ExcelFileWrapper.CellStyleWrapper 	dateStyleYYYYMMDD;
	public ExcelFileWrapper.CellStyleWrapper 	dateStyleYYYYMMDDHH;
	public ExcelFileWrapper.CellStyleWrapper 	dateStyle_Vehicle;

	
	/**
	 * Set outside init. LocationTab places its summary from startRowSummary, while the table tabs
	 * place data from startRow with titles one row above.
	 */
	public int									startRowSummary;
	public int 									startRow;
    public SolveDexProject						project;
    public File									mapImg;
	
	

	
	
	public final void init(FileExportContext fec, RawTrafficDataPlusFilename dataPlusFile) throws Exception
	{
		this.xlsFileName								=	MainSurvey_Filename.toString(dataPlusFile);
		this.project									=	fec.getProject();
		// Temp file named from the station ID plus "-map.png"; LocationTab deletes it during
		// compute.
		this.mapImg										=	fec.newTempFile(dataPlusFile.getStationID() + "-map.png");
		this.exportContext								=	fec;
		this.speedLimit									=	new SpeedLimit(dataPlusFile.data.header.S, dataPlusFile.data.header.F.FU.getSpeed());

		// Must follow the speedLimit assignment, because the QC bounds are derived from it.
		standardSpeedAndClassQCValues(this.speedLimit, this.options);
	}
	
	
	
	/**
	 * Set speed and class QC treatment using a standard scheme.
	 */
	public static void standardSpeedAndClassQCValues(SpeedLimit speedLimit, MainSurvey_CommonContext_Options_Setter target) throws Exception
	{
		int			maxVC					=	12;
		int			maxSpeedAboveLimit		=	50;
		
		
		// Limits at or below 50 kph get the tighter bounds. For example, a 50 kph limit gives
		// maxVC 9 and a top speed of 50 + 30 = 80. A 100 kph limit gives maxVC 12 and a top speed
		// of 100 + 50 = 150.
		if ( speedLimit.getNominalLimitKph() <= 50 )
			
		{
			maxVC					=	9;
			maxSpeedAboveLimit		=	30;
		}

		int minSpeedKph			= 	5;
		// The int cast truncates, so a nominal limit of 60.5 with the 50 margin gives 110.
		int maxSpeedKph			= 	(int) (speedLimit.getNominalLimitKph() + maxSpeedAboveLimit);
		
		target.setVehClassAndSpeed(minSpeedKph, maxSpeedKph, maxVC);		
	}
	
	/**
	 * Final and created with the context, so the filter set by init stays with this context for
	 * its whole life.
	 */
	public final MainSurvey_CommonContext_Options	options	=	new MainSurvey_CommonContext_Options();
	
	
	public VehicleQCTreatment getQCTreatment()
	{
		return options.profileFilter;
	}
	
	public interface MainSurvey_CommonContext_Options_Setter
	{
		public void setVehClassAndSpeed(int minSpeedKph, int maxSpeedKph, int maxTC) throws Exception;
	}
	
	public static class MainSurvey_CommonContext_Options implements MainSurvey_CommonContext_Options_Setter
	{
		@Override
		public void setVehClassAndSpeed(int minSpeedKph, int maxSpeedKph, int maxTC) throws Exception
		{
			// Each call builds a new filter from the three bounds and replaces the one held by
			// profileFilter.
			VehicleFilterFactory.SpeedAndClassFilter filter = new VehicleFilterFactory.SpeedAndClassFilter(minSpeedKph, maxSpeedKph, maxTC);
			
			profileFilter.setVehSpeedAndClass(filter);
		}
		
		
		public VehicleFilterFactory.SpeedAndClassFilter getSpeedAndClass()
		{
			return profileFilter.getSpeedAndClass();
		}
				
		/**
		 * Fixed at 160; SpeedStudyTab passes it as the upper bound of its speed distributions.
		 */
		public int getMaxSpeedDist() { return 160; }
		
	  	/**
	  	 * Width in kph of the pace window that SpeedStudyTab passes to getPaceKph.
	  	 */
	  	public int 	speedStudyPaceSpreadKph			=	20; 
	  	
	  	public boolean 												excessSpeedReportShowQCOn		=	true;
		final int													speedingOverLimitTolerance		=	25;		// we usually tolerate this much over the limit.
		public int													excessSpeedReport_MAXLIST		=	1000;

	  	
	    public final VehicleQCTreatment 		profileFilter	=	new VehicleQCTreatment();
		
	}

	
	public String getVersion() { return GCFReaderApplication.VERSION.GUI;  }
	
	public String 	getFooterLeft()		{ return "Report created " + timeStr+ " UTC";  }

	
	public String 	getFooterRight()	{ return "SOLVEDEX File Manager " +  getVersion(); }
	
	/**
	 * Joins the left and right footers with " using "; LocationTab writes this combined string
	 * into its summary.
	 */
	public String 	getFooterTotalString() 	{ return getFooterLeft() + " using " + getFooterRight();   }

	
	/**
	 * Reads through exportContext, so it needs init to have run; render uses it for every tab's
	 * header.
	 */
	public String 	getClientName() 		{ return exportContext.getProject().client.getName();   }
	
	/**
	 * Always returns null.
	 */
	public String 	getClientAddress() 		{ return null;   }

}
