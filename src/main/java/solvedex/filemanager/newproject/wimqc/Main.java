/*
 * Runs a macro that, depending on the chosen mode, downloads a group's monthly station data files,
 * builds steer-mass reports from the project's raw count files, or does both. getUserInputs
 * gathers the mode and, where needed, a starting month, month count, service ID and group name,
 * and gives up with null as soon as any prompt returns null. executeNoUI first imports one data
 * URI per station in the fetched group list. It then walks every raw count file through a
 * wimqc_Receiver, which calls back into execOneReport for each file of the chosen year. Last, it
 * writes an HTML index and a PAU file from what the receiver collected.
 */
package solvedex.filemanager.newproject.wimqc;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.domod.PadZeroOperator;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.filedisplaytabs.DownloadFragmentReport_HTMLChart;
import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.NumericReportTextDataPrinter;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.compiler.NumericReportEncoderEnum;
import solvedex.formats.reports.numeric.NumericReportHelper;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

public class Main extends ProjectMacro<WIMQCUserInput>
{	
	@Override public boolean usePopupForm() 
	{ 
		return true; 
	}
	
	@Override public WIMQCUserInput getUserInputs(Map<String, Object> commonContext) throws Exception 
	{			
        String whatToGetStr = prompt.promptEnum("What to get", WIMQCUserInput.WhatDataToGetEnum.values(), null);
        if (whatToGetStr == null) { return null; }
		
        WIMQCUserInput result = new WIMQCUserInput();
        result.whatToGet = WIMQCUserInput.WhatDataToGetEnum.valueOf(whatToGetStr);
        // A fresh temp directory is made on every call, before any later prompt can cancel, and
        // all report, CSS, index and PAU files are written into it.
        result.outDir = gcfm.getCurrentProject().getTempDir().newDir();
        
        Long dateUTC = null;
        
		// Without file download, only the reports mode asks for a month; numberOfMonths, supplier,
		// groupName and numberOfAxlesInReport keep their field defaults.
		if (!result.whatToGet.getFiles)
        {
			if (result.whatToGet.getReports)
			{
		        dateUTC = prompt.promptDate("Enter the starting month", "yyyy-MM", result.getTime());
		        if (dateUTC == null) { return null; }

		        result.year = RawFmtUtils.getYear(dateUTC);
		        // The +1 gives the Jan = 1 month that WIMQCUserInput keeps, which its getTime
		        // turns back with month-1.
		        result.month = RawFmtUtils.getMonth(dateUTC)+1;
			}
			
			return result;
        }
		
        dateUTC = prompt.promptDate("Enter the starting month", "yyyy-MM", result.getTime());
        if (dateUTC == null) { return null; }

        Long numberOfMonths = prompt.promptLong("Enter number of months", 6L);
	    if (numberOfMonths == null) { return null; }
				
		String supplier = prompt.promptString("Enter service ID", result.supplier);
        if (supplier == null) { return null; }
        
		String groupName = prompt.promptString("Group Name", result.groupName);
        if (groupName == null) { return null; }
				
        result.year = RawFmtUtils.getYear(dateUTC);
        result.month = RawFmtUtils.getMonth(dateUTC)+1;
        result.numberOfMonths = numberOfMonths.intValue();
        // Fixed at 6, this sets the report keys that execOneReport asks for, such as
        // channel_steermass6_date.
        result.numberOfAxlesInReport = 6;
        result.supplier = supplier;
        result.groupName = groupName;
        
        return result;
	}

	@Override 
	public boolean executeNoUI
	(
    	WIMQCUserInput inputs,
    	Map<String, Object> commonContext, 
    	Predicate<Object> consumer, 
    	DoublePredicate progress
    )
		throws Exception 
	{	
		if (inputs.whatToGet.getFiles)
		{
			List<String> uris = new ArrayList<>();
			
		    GCFUriGetListener listener = null;
			
			GCFUriFile downloadInfo = gcfm.engine.getBrowser().fetch(inputs.toStationGCUri(), listener);
			// The response body is read as a GeoJSON feature collection, and each feature's ID is
			// used as a station ID to build that station's data URI.
			GeoJSONFeatureCollection features = GeoJSONParser.parseFeatureCollection(downloadInfo.response.getRawFile());
			
			for (GeoJSONFeature f : features)
			{
				String gcurl = inputs.toDataGCUri(f.getID_AsString());
				uris.add(gcurl);
			}
			
			consumer.test("Downloading files " + features.features.size());
			
			gcfm.createFileImportHelper(consumer).importGCFUris(uris, true);
		}
		
		if (inputs.whatToGet.getReports)
		{
			wimqc_Receiver receiver = new wimqc_Receiver(this, inputs, gcfm.getCurrentProject().getReports());
			
			receiver.reports.setAsyncProgressCallback
			(
				new CurrentRawFilePositionConsumer(consumer, progress)
			);
			
			// Each raw count file goes to receiver.receive, so buildIndex and buildPAU must run
			// after this call, since both read the results it fills in.
			gcfm.getCurrentProject().counts().iterateRawCountAllData(receiver, false, progress);

			File cssSrc = gcfm.engine.config.webLocalFiles.getCBIncludes("newproject_wimqc.css");
			// The CSS is copied next to index.html because the index links to it by bare file
			// name.
			CopyUtils.copy(cssSrc, inputs.getCSS());
			
			File index = receiver.buildIndex();
			receiver.buildPAU();
			
			gcfm.exec(index);
		}
				
		// The result is false on every path.
		return false;
	}
	
	/**
	 * Turns the decoder's position updates into status text for the consumer; a file at 0.42 of
	 * its length gives progress 42 and a label like "name : 42%".
	 */
	static class CurrentRawFilePositionConsumer implements Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition>
	{
		final Predicate<Object> consumer; 
		final DoublePredicate progress;
		private CurrentRawFilePositionConsumer(Predicate<Object> consumer, DoublePredicate progress) { this.consumer = consumer; this.progress = progress; }
		
		@Override public void accept(RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition t) 
		{
			int progress = (int)(100 * t.getProgressInFile());
			
			StringBuilder label = new StringBuilder();
			label.append(t.getFilename());
			
			// Below 1% the cast yields 0, so only the file name is shown.
			if (progress > 0)
			{
				label.append(" : ");
				label.append(PadZeroOperator.twodigits.apply(progress));
				label.append('%');
			}
			
			consumer.test(label.toString());
		}
	}
	
	/**
	 * Builds one file's steer-average table plus steer, GVM and count charts into the files
	 * already set on r, returning true only when all were written. The three reports are fetched
	 * by the keys from inputs, and a null for any of them returns false before anything is
	 * written. r.nrdSteer is set before the GVM and count reports are checked, so it can stay set
	 * when this returns false; buildPAU reads it without looking at didComplete.
	 */
	protected boolean execOneReport(RawTrafficDataPlusFilenameAndTags file, WIMQCUserInput inputs, GCFReaderApplicationReports reports, ReceiverResult r)
	{
		try
		{
			GCFReaderApplicationReports.NumericReportDataPlusOptions n = reports.getNumericReport(file.fileName, inputs.REPORT_STEERAVG_KEY(), reports.getFragmentComputationOptions(inputs.REPORT_STEERAVG_KEY()));
			if (n == null) { return false; }
			r.nrdSteer = n.data;
			
			GCFReaderApplicationReports.NumericReportDataPlusOptions nrdGVM = reports.getNumericReport(file.fileName, inputs.REPORT_GVM_KEY(), reports.getFragmentComputationOptions(inputs.REPORT_GVM_KEY()));
			if (nrdGVM == null) { return false; }
			
			GCFReaderApplicationReports.NumericReportDataPlusOptions nrdCount = reports.getNumericReport(file.fileName, inputs.REPORT_COUNT_KEY(), reports.getFragmentComputationOptions(inputs.REPORT_COUNT_KEY()));
			if (nrdCount == null) { return false; }
									
			Function<ChannelData, String> channelLabel = r.getChannelLabeler(); 
			if (channelLabel != null)
			{
				for (ChannelData cd : file.header().getAllChannels())
				{
					// Each channel's series in all three reports gets the same title, the
					// direction label plus location ID from the receiver's labeler.
					String seriesKey = NumericReportHelper.SeriesData_PerChannel.getKey(cd.getChannelID());
					String label = channelLabel.apply(cd);
					
					r.nrdSteer.setSeriesTitle(seriesKey, label);
					nrdGVM.data.setSeriesTitle(seriesKey, label);
					nrdCount.data.setSeriesTitle(seriesKey, label);
				}
			}
						
			// The first seven characters of the ISO date are the year and month, so a file dated
			// 2019-03-01 gives "2019-03" in the chart titles.
			String yearMonth = file.fileName.toISODate().substring(0, 7);
			ReportDisplayOptions opts = null;
			
			// Only the steer average gets an HTML table; GVM and counts are written as charts
			// alone.
			NumericReportTextDataPrinter encHTML = NumericReportEncoderEnum.html.createPrinter(inputs.REPORT_STEERAVG_KEY());
			encHTML.encode(new NumericReportDataAndHeader(r.nrdSteer, file), opts, r.reportFileTableAvg);
			
			DownloadFragmentReport_HTMLChart.exec(r.nrdSteer, file.getStationID() + " " + yearMonth, r.reportFileChartAvg);
			DownloadFragmentReport_HTMLChart.exec(nrdGVM.data, file.getStationID() + " " + yearMonth, r.reportFileChartGVM);
			DownloadFragmentReport_HTMLChart.exec(nrdCount.data, file.getStationID() + " " + yearMonth, r.reportFileChartCount);
			
			return true;
		}
		catch (Exception e)
		{
			// An exception is reported against this file and turned into false, so iteration goes
			// on with the next file.
			gcfm.handleException(e, file.fileName);
			return false;
		}
	}
}
