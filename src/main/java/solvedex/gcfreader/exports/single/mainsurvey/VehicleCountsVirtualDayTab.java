/*
 * Writes the dirto_motorized_hod report as a table: one row per X interval starting at the
 * context's start row, with the interval value in column 0 and each series' count in the columns
 * after it.
 */
package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.numeric.dirto_motorized_hod;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class VehicleCountsVirtualDayTab extends MainSurvey_Excel_Export_Tab {

    public VehicleCountsVirtualDayTab() {
        super("Vehicle Counts Virtual Day", 1);
    }
    
    @Override
    public NumericReportData doCompute(int reportID, RawTrafficDataPlusFilename dataPlusFile, MainSurvey_CommonContext context) throws Exception {
        // Delegates to the base class helper with a fresh dirto_motorized_hod report.
        return doCompute(dataPlusFile, new dirto_motorized_hod());
    }
    
    @Override
    public void doRender(MainSurvey_CommonContext context) throws Exception {
        
        // Assumes data[0] holds the computed report; the series index s maps to column s+1.
        for (int x = 0; x < data[0].X.numberOfIntervals(); x++) {            
            setCellValue(x+context.startRow, 0, data[0].X.get(x).getValue());

            // one column per series
            for (int s = 0; s < data[0].numberOfSeries(); s++) {
                setCellValue(x+context.startRow, s+1, data[0].getSeries(s).getValue(x)); // count
            }
            
        }
        
    }
    
}
