/*
 * Counts new visitors per day for data that carries an idtag field. doCreate has visits_vehicle
 * tally vehicle appearances with the argument 31. For each date in that result, it writes the
 * day's new-visitor count into series 0 at the date's index on a daily axis built from the data.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;

public class newvisits_date extends AbstractPVRReport {

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,
            FragmentComputationOptions computationOptions) {
        // Rejects data whose header does not list idtag.
        if (!data.header.VV.contains(VehicleFieldsEnum.idtag)) return false;
        return true;
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        visits_vehicle.FrequencyOfAppearances vehiclesPerAppearance = visits_vehicle.computeFrequencyOfAppearances(31,data.observations());
        AxisTimeData x = TimeStampedAxisInformation.createDailyAxis(data);
        NumericReportData result = new NumericReportData(getKey(),fileName.getStationID(),x,"newvisits","New Visits");
        // Only dates returned by getDates are set; other days on the axis are left unset.
        for (Long date : vehiclesPerAppearance.getDates()) {
            int xInterval = x.getIndexOfTime(date);
            result.setValue(0, xInterval, vehiclesPerAppearance.getNewVisitorsInDay(date));
        }
        return result;
    }

}
