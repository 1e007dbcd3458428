package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.formats.reports.AxisTimeInterval;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.numeric.motorized_date;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.function.Predicate;

public class comparedailytrend extends GCFMScriptedCommand {

	public comparedailytrend() {
		super.setDescription(true, true, "Compare daily data from two time periods to reveal trends");
	}

	/*
	 * parameters: station 'id', 'compare_year' and 'current_year'
	 *
	 * builds a new file in memory for the current year
	 * puts the comparison year's data, expanded to the current year, in series 1
	 * and the current year's data in series 2
	 * 
	 * imports that new data so it appears instantaneously in the project
	 * 
	 * succeeds only if comparison has at least four weeks of data
	 */	
	@Override
	public void setTypicalParams(TypicalParams result) {
		result
		.add("id", "Station ID");
		result
		.addInt("compare_year", "Year to compare with");
	}

	/**
	 * Keeps only dated files, since year filtering and daily tallies below need a real date.
	 */
	static class TestIsNotTimeless implements Predicate<RawTrafficDataPlusFilenameAndTags> {
		@Override
		public boolean test(RawTrafficDataPlusFilenameAndTags f) {
			return !(f.fileName.isTimeless());
		}
	}
	
	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		String stationID = context.substituteString(params, "id");
		int compare_year = context.substituteInt(params, "compare_year");
		// current_year is read like compare_year but is not listed among the typical params, so it
		// must be supplied explicitly.
		int current_year = context.substituteInt(params, "current_year");
		
		NumericReportData compare = null;
		ArrayList<NumericReportData> current = new ArrayList<NumericReportData>();
		
		//
		//---- start constructing file
		//
		RawTrafficDataPlusFilename merged = new RawTrafficDataPlusFilename();
		merged.fileName.setStationID(stationID);
		merged.fileName.setYMD(current_year, 1, 1);
		// A fixed file ID keeps the merged file's name stable per station and year, so the removal
		// before import replaces the previous result.
		merged.fileName.fileID = 917; //made-up file ID
		merged.header().F.FD = System.currentTimeMillis();
		merged.header().S.SI.set(stationID);
		merged.header().S.SL.addStationLabel(StationLabelElementField.description, "COMPARE DAILY TRENDS");
		merged.header().S.addChannel(1);
		merged.header().S.addChannel(2);
		// Daily motorized totals, one tally per day, on channel 1 for the comparison and channel 2
		// for the current year.
		merged.header().T.TD = TallyDurationEnum.day;
		merged.header().T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		
		//
		//---- start seeking valid data (four weeks at least)
		//
		//find the files that we can compare with
		MultiFileReceiverList files = context.getCurrentProject().getCountsForStationID(stationID, false, new TestIsNotTimeless());
		
		//put the selected comparison year's data in series 1
		//...and this year's data in series 2
		for(RawTrafficDataPlusFilename f : files){			
			// Only the first qualifying comparison file is used, and it needs at least 4*7*24 =
			// 672 hours of data.
			if(compare == null && f.fileName.getYear() == compare_year && f.header().S.SR.getDurationHours() >= (4*7*24)){
				motorized_date.dow_aadt_month_fromHoursImpl monthly = new motorized_date.dow_aadt_month_fromHoursImpl();
				// Projects the comparison year's monthly day-of-week pattern onto the current
				// year's dates so both series share one time axis.
				monthly.expandToYear = current_year; //the year chosen by the user
				
				RawTrafficDataPlusFilename rtdfn = context.getCurrentProject().counts().getRawCountData(f.fileName, true);
				compare = (NumericReportData)monthly.doCreate(rtdfn.fileName, rtdfn.data); //monthly data that we can use
				
				merged.header().S.SL.addStationLabel(StationLabelElementField.description, rtdfn.header().S.SL.getStationLabel(StationLabelElementField.description));
				merged.header().S.SL.addStationLabel(StationLabelElementField.urbanareaname, rtdfn.header().S.SL.getStationLabel(StationLabelElementField.urbanareaname));
				merged.header().S.SL.addStationLabel(StationLabelElementField.pathid, rtdfn.header().S.SL.getStationLabel(StationLabelElementField.pathid));
				merged.header().S.SL.addStationLabel(StationLabelElementField.pathname, rtdfn.header().S.SL.getStationLabel(StationLabelElementField.pathname));
				merged.header().S.SL.addStationLabel(StationLabelElementField.regionname, rtdfn.header().S.SL.getStationLabel(StationLabelElementField.regionname));
				
				merged.header().F.FV.addSource(rtdfn.fileName.toString());
				merged.header().S.SL.addChannelLabel(1, StationLabelElementField.description, Integer.toString(rtdfn.fileName.getYear()));
				addSeries(compare, 1, merged.data);
			}			
			
			//this year's data (all of it)
			if(f.fileName.getYear() == current_year && f.header().S.SR.getDurationHours() > 24){
				RawTrafficDataPlusFilename rtdfn = context.getCurrentProject().counts().getRawCountData(f.fileName, true);
				
				GCFReaderApplicationReports.NumericReportDataPlusOptions c = context.getCurrentProject().getReports().getNumericReport(rtdfn.fileName, "motorized_date", null);
				
				merged.header().F.FV.addSource(rtdfn.fileName.toString());
				merged.header().S.SL.addChannelLabel(2, StationLabelElementField.description, rtdfn.fileName.toString());
				
				// Only reports that actually produced tallies count toward the import condition.
				if(addSeries(c.data, 2, merged.data)){
					current.add(c.data);
				}
			}
		}
		//
		//---- finish merge
		//
		context.uiService.removeGCFile(merged.fileName.toString(), false, false); //remove the old one just in case
		
		// Imports only when both series have data; otherwise the command quietly produces nothing.
		if(current.size() > 0 && compare != null){
			context.uiService.createFileImportHelper().importGCData(merged);
		}
		
		context.setFlag_ReloadFiles();
		return null;
	}
	
	/**
	 * Copies the first series of a report into daily tallies on the given channel, skipping empty
	 * intervals. Returns true if at least one tally was added.
	 */
	private boolean addSeries(NumericReportData report, int channelID, RawTrafficData result) throws Exception {
		boolean hadData = false;		
		for(int xIntervalID=0;xIntervalID<report.X.numberOfIntervals();xIntervalID++){
			AxisTimeInterval t = (AxisTimeInterval)report.X.get(xIntervalID);
			Number value = report.getValue(0, xIntervalID); //first series only
			if(value != null){
				VehicleTallyRec tally = result.header.T.create(channelID, 0, t.getDate().getTime());
				// The value is truncated to a whole vehicle count, e.g. 1234.7 becomes 1234.
				tally.trafficmonitoring.totalMotorized = value.longValue();
				result.addTally(tally);
				hadData = true;
			}
		}
		return hadData;
	}
}
