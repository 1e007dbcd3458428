/*
 * Per-station record with the station ID and the name of its annual data file. Activation state is
 * not held here: each isActive, activate or deactivate call goes through the parent's file index
 * to the marker file on disk. Annual report data is fetched from the parent on first request and
 * then cached.
 */
package solvedex.gcfreader.comparecounts;

import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficDataFilename;

/**
 * Station record contains annual AADT data etc
 */
public class CCWStationRecord {
    private String stationID;
    protected RawTrafficDataFilename annualDataFilename;
    private final CompareCountsWorkbench parent;

    protected CCWStationRecord(String stationID, CompareCountsWorkbench ccwb) {
        this.stationID = stationID;
        this.parent = ccwb;
    }

    public boolean isActive() {
        return parent.fileIndex.getActivationFile(stationID).exists();
    }

    public boolean activate() {

        return parent.fileIndex.createActivationFile(stationID);
    }

    public void deactivate() {
        parent.fileIndex.deleteActivationFile(stationID);
    }

    public String getStationID() {
        return stationID;
    }

    public boolean hasAnnualData() {
        return this.annualDataFilename!=null;
    }

    public int getAnnualMinYear() {
        return 0;
    }

    public int getAnnualMaxYear() {
        return 0;
    }

    private NumericReportData annualdata;

    public NumericReportData getAnnualData() throws Exception {
        // Only a successful load is cached; if it throws, the field stays null and the next call
        // tries again.
        if (annualdata==null) {

            annualdata = parent.loadAnnualData(annualDataFilename);
        }
        return annualdata;
    }

}
