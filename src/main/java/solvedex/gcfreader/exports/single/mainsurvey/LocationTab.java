/*
 * Fills the "Location" summary sheet. Compute produces no report data; instead it caches the
 * header, station ID, nominal speed limit and two channel directions in fields. Render reads those
 * fields and writes station labels, coordinates, survey dates, project and footer text into column
 * 2 below context.startRowSummary. Compute must run before render, since header is only set in
 * compute.
 */
package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.StationLabelElementField;

public class LocationTab extends MainSurvey_Excel_Export_Tab 
{
	public LocationTab()
	{
		super("Location", 1);
	}
		
	RawTrafficDataHeader	header;
	String					stationID;
	double					speedKph;
	/**
	 * Stays undefined when the station has no channels.
	 */
	ChannelDirEnum			direction1	=	ChannelDirEnum.undefined; // result of compute
	/**
	 * Stays undefined when every channel has the same direction as direction1.
	 */
	ChannelDirEnum			direction2	=	ChannelDirEnum.undefined;


	
	@Override
  protected NumericReportData doCompute(int reportID, RawTrafficDataPlusFilename dataPlusFile, MainSurvey_CommonContext context) throws Exception
  {
		 context.mapImg.delete();
			
		 header			=	dataPlusFile.header();
		 stationID		=	dataPlusFile.getStationID();
		 // Built the same way as the speed limit in MainSurvey_CommonContext.init, so both give
		 // the same nominal limit.
		 SpeedLimit sl	=	new SpeedLimit(header.S, header.F.FU.getSpeed());
		 speedKph		=	sl.getNominalLimitKph();
		 

		 // prefer a north or east channel, otherwise take the last channel's direction
		 for ( ChannelData cd : header.S.getAllChannels() )
		 {
			 // For channel directions S, N, E, direction1 becomes N at the second channel and the
			 // loop stops. For S, W nothing matches, so direction1 ends as W, the last one seen.
			 if ( cd.to1.getDir().isNorthOrEast() )
			 {
				 direction1	=	cd.to1.getDir();
				 break;
			 }
			 direction1	= cd.to1.getDir();
		 }
		 
		 for ( ChannelData cd : header.S.getAllChannels() )
		 {
			 // Takes the first channel whose direction differs from direction1; for channels N, N,
			 // S this is S.
			 if ( cd.to1.getDir() != direction1 )
			 {
				 direction2	=	cd.to1.getDir();
				 break;
			 }
		 }

		 // Returning null leaves data[0] null, so this tab's output comes only from the cached
		 // fields.
		 return null;
  }
	
	

	@Override
	public void doRender(MainSurvey_CommonContext context) throws Exception
	{
		// Each station value goes in column 2, at a fixed row offset from startRowSummary; offsets
		// 14 to 16 and 18 are left unwritten.
		int c = 2;
		
		this.setCellValue(context.startRowSummary + 0, c, stationID);
		this.setCellValue(context.startRowSummary + 1, c, header.S.SL.getStationLabel(StationLabelElementField.regionname));
		this.setCellValue(context.startRowSummary + 2, c, header.S.SL.getStationLabel(StationLabelElementField.urbanareaname));
		this.setCellValue(context.startRowSummary + 3, c, header.S.SL.getStationLabel(StationLabelElementField.pathname));
		this.setCellValue(context.startRowSummary + 4, c, header.S.SL.getStationLabel(StationLabelElementField.pathid));
		this.setCellValue(context.startRowSummary + 5, c, speedKph);
		this.setCellValue(context.startRowSummary + 6, c, direction1.getDescription());
		this.setCellValue(context.startRowSummary + 7, c, direction2.getDescription());
		this.setCellValue(context.startRowSummary + 8, c, header.S.SL.getStationLabel(StationLabelElementField.pathlrs));
		this.setCellValue(context.startRowSummary + 9, c, header.S.SL.getStationLabel(StationLabelElementField.description));
		this.setCellValue(context.startRowSummary + 10, c, header.S.SG.point.getLatitude() + ", " 
				                                         + header.S.SG.point.getLongitude());
		
		// Start and end dates are written only when the survey range is completely set; otherwise
		// those two cells are not touched.
		if ( header.S.SR.isCompletelySet() )
		{
			this.setCellValue(context.startRowSummary + 11, c, RawFmtUtils.simpleDateFormat("yyyy-MM-dd EEE")
					                                        .format(header.S.SR.getStartTime()));
			this.setCellValue(context.startRowSummary + 12, c, RawFmtUtils.simpleDateFormat("yyyy-MM-dd EEE")
					                                        .format(header.S.SR.getEndTime()));
		}
		
		
		this.setCellValue(context.startRowSummary + 13, c, context.project.getGCProjectID());
		
		
		this.setCellValue(context.startRowSummary + 17, c, context.timeStr );
		this.setCellValue(context.startRowSummary + 19, c, context.getVersion());

		// Global footer info
		this.setCellValue(context.startRowSummary + 3, 6, context.getFooterTotalString());
		// The footer string, client name and address share row offset 3 with the path name, but in
		// columns 6, 8 and 9.
		this.setCellValue(context.startRowSummary + 3, 8, context.getClientName());
		this.setCellValue(context.startRowSummary + 3, 9, context.getClientAddress());
	}
}
