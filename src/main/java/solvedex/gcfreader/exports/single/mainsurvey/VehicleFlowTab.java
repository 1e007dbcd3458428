/*
 * Renders two time series side by side: reportID 0 builds a motorized_date report and reportID 1 a
 * motorized_hour report. doRender writes the data[1] rows as hour-stamped dates in columns 0 and
 * 1, and the data[0] rows as day-stamped dates in columns 5 and 6, each starting at the context's
 * start row.
 */
package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.formats.reports.AxisTimeInterval;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.numeric.motorized_date;
import solvedex.formats.reports.numeric.motorized_hour;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.GregorianCalendar;

public class VehicleFlowTab extends MainSurvey_Excel_Export_Tab {
    
    public VehicleFlowTab() {
        super("Vehicle Flow", 2);
    }
    
    @Override
    public NumericReportData doCompute(int reportID, RawTrafficDataPlusFilename dataPlusFile, MainSurvey_CommonContext context) throws Exception {
        if (reportID == 0) {
            return doCompute(dataPlusFile, new motorized_date());
        } else if (reportID == 1) {
            return doCompute(dataPlusFile, new motorized_hour());
        }
        
        // Any reportID other than 0 or 1 produces no report data.
        return null;
    }
    
    @Override
    public void doRender(MainSurvey_CommonContext context) throws Exception {
        
        
        // Each X interval is an AxisTimeInterval whose value is turned into a calendar, written as
        // a date cell with the hour-resolution style and followed by its count.
        if (data[1] != null) {
            for (int x = 0; x < data[1].X.numberOfIntervals(); x++) {
                AxisTimeInterval ati = (AxisTimeInterval) data[1].X.get(x);
                GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(ati.getValue().longValue());
                
                sheet.setCellValue(x + context.startRow, 0, gc);
                sheet.setCellStyle(x + context.startRow, 0, context.dateStyleYYYYMMDDHH);
                
                setCellValue(x + context.startRow, 1, data[1].getSeries(0).getValue(x)); // count
            }
        }
        
        // The same layout, using the day-resolution style and columns 5 and 6, so the two tables
        // share rows without overlapping.
        if (data[0] != null) {
            for (int x = 0; x < data[0].X.numberOfIntervals(); x++) {
                AxisTimeInterval ati = (AxisTimeInterval) data[0].X.get(x);
                GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(ati.getValue().longValue());
                
                sheet.setCellValue(x + context.startRow, 5, gc);
                sheet.setCellStyle(x + context.startRow, 5, context.dateStyleYYYYMMDD);
                setCellValue(x + context.startRow, 6, data[0].getSeries(0).getValue(x)); // count
            }
        }
        sheet.getChart("Hourly Vehicle Flow");
        
    }
    
}
