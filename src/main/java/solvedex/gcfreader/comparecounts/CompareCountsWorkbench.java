/*
 * Coordinates the compare-counts workspace under a home directory. recompute feeds the project's
 * raw count metadata through a CCWRecomputer, which writes one record file per station, and
 * getStationData reads those files back into records. getActiveAnnualReport chains reading,
 * keeping active stations, keeping those with annual data, and merging their annual reports.
 * Helpers reach the file index, record IO and annual loader through the parent reference they are
 * given.
 */
package solvedex.gcfreader.comparecounts;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.XAxisData;
import solvedex.formats.reports.numeric.WKAxisFieldEnum;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;

import java.io.File;

public class CompareCountsWorkbench {
    private final PsSingleProject project;
    private final GCFReaderApplicationReports reports;
    private final GCFReaderApplication app;
    protected final CCWFileIndex fileIndex;

    protected CCWStationRecordIO io;

    public CompareCountsWorkbench(PsSingleProject project, GCFReaderApplication app, GCFReaderApplicationReports reports, File home) {
        this.project = project;
        this.app = app;
        this.reports = reports;
        fileIndex = new CCWFileIndex(home);
        io = new CCWStationRecordIO(this);
    }

    public void recompute() throws Exception {
        CCWRecomputer receiver = new CCWRecomputer(this);
        project.counts().iterateRawCountMetaData(receiver);
    }

    protected NumericReportData loadAnnualData(RawTrafficDataFilename rawFileName) throws Exception {

        // Annual data is looked up in the application reports by raw file name; any failure
        // propagates to the caller.
        return reports.getAADTData(rawFileName);
    }

    public CCWStationRecordList getStationData() {
        CCWStationRecordList result = new CCWStationRecordList();

        // Every entry under home is treated as a station ID; one without a readable record file is
        // skipped.
        for (String stationID:fileIndex.listStationIDs()) {
            // get them
            File textFile = fileIndex.getStationRecordFile(stationID);
            try {
                CCWStationRecord rec = io.load(textFile);
                result.add(rec);
            } catch (Exception e) {
                // skip it
            }
        }

        return result;
    }

    public CCWTimeline getTimeData() {
        CCWTimeline result = new CCWTimeline();
        return result;
    }

    public NumericReportData getActiveAnnualReport() throws Exception { // this is the annual report
        CCWStationRecordList stations = this.getStationData();
        stations = stations.getActiveStations();
        stations = stations.getAnnualDataStations();

        return stations.getAnnualData();
    }

    public NumericReportData getActiveHourlyReport() {

        String[] seriesIDs = { "id1", "id2", "id3"};
        String[] seriesTitles = { "Series 1", "Series 2", "Series 3"};

        // The x axis runs 24 hourly steps from time 0, labelled Hour and scaled as hour of day; no
        // series values are filled in.
        XAxisData x = new AxisTimeData(TallyDurationEnum.hr,0L,24,"Hour", WKAxisFieldEnum.hod.scale);
        NumericReportData result = new NumericReportData("volume", "various", x , DimensionScale.Nominal, seriesIDs, seriesTitles) ;

        return result;
    }

}
