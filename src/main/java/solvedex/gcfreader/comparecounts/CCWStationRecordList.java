/*
 * Ordered list of station records with filters and bulk actions. getActiveStations and
 * getAnnualDataStations each build a new list holding the same record objects, so filters chain
 * without copying records; activateAll and deactivateAll create or delete each member's marker
 * file. getAnnualData merges the members' annual reports into one report using default combinator
 * options.
 */
package solvedex.gcfreader.comparecounts;

import solvedex.formats.reports.NumericReportCombinator;
import solvedex.formats.reports.NumericReportCombinatorOptions;
import solvedex.formats.reports.NumericReportData;

import java.util.ArrayList;
import java.util.Iterator;

public class CCWStationRecordList implements Iterable<CCWStationRecord> {
    private final ArrayList<CCWStationRecord> stations = new ArrayList<>();

    protected void add(CCWStationRecord rec) {
        stations.add(rec);
    }

    public CCWStationRecordList getActiveStations() {
        CCWStationRecordList result = new CCWStationRecordList();
        for (CCWStationRecord rec : this.stations) {
            // Checked against the marker file at call time, so the result reflects the disk, not
            // any cached flag.
            if (rec.isActive()) {
                result.stations.add(rec);
            }
        }
        return result;
    }

    public void activateAll() {
        for (CCWStationRecord s : stations) {
            s.activate();
        }
    }

    public void deactivateAll() {
        for (CCWStationRecord s : stations) {
            s.deactivate();
        }
    }

    @Override
    public Iterator<CCWStationRecord> iterator() {
        return this.stations.iterator();
    }

    public String[] toStationIDs() {
        // Array order matches iteration order.
        String[] result = new String[stations.size()];
        for (int i=0;i<stations.size();i++){
            result[i] = stations.get(i).getStationID();
        }
        return result;
    }

    public CCWStationRecordList getAnnualDataStations() {
        CCWStationRecordList result = new CCWStationRecordList();
        for (CCWStationRecord rec:stations) {
            if (rec.hasAnnualData()) {
                result.stations.add(rec);
            }
        }
        return result;
    }

    public NumericReportData getAnnualData() throws Exception {
        ArrayList<NumericReportData> inputs = new ArrayList<>();

        for (CCWStationRecord rec : stations) {
            try {
                // A station whose data fails to load is silently left out, so the combined report
                // may cover fewer stations than the list.
                inputs.add(rec.getAnnualData());
            } catch (Exception e) {
                // ignore
            }
        }

        NumericReportCombinator combinator = new NumericReportCombinator();
        NumericReportCombinatorOptions options = new NumericReportCombinatorOptions();

        return combinator.combine(options,inputs);
    }
}
