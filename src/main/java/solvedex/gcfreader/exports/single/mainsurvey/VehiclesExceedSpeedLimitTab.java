/*
 * Lists vehicles that exceed the speed limit by more than 25, one row each. doCompute clears the
 * list, builds a filter from the file header and feeds each matching record to accept, which
 * appends it; it also stores the channel numbers used as column headers. doRender, which needs
 * doCompute first for channelIndex, writes at most the configured maximum rows with time, optional
 * QC, speed, class value, axles, wheelbase and the axle string in its channel's column.
 */
package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.gcfreader.exports.single.CSVPVR_DisplaySequenceExport;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class VehiclesExceedSpeedLimitTab extends MainSurvey_Excel_Export_Tab implements Consumer<VehicleRec> {

    public VehiclesExceedSpeedLimitTab() {
        super("Exceeding Limit By More Than 25", 1);
    }

    // list of vehicles seen
    final List<VehicleRec> vehicles = new ArrayList<>();

    @Override
    public void accept(VehicleRec rec) {
        // Records are kept in the order the data set delivers them, and doRender shows that order.
        vehicles.add(rec);
    }


    /**
     * Channel numbers from the header; position c in this array maps to sheet column 6 + c.
     */
    int[] channelIndex;
    @Override
    public NumericReportData doCompute(int reportID, RawTrafficDataPlusFilename dataPlusFile, MainSurvey_CommonContext context) throws Exception {
        {
        // Clearing first keeps records from an earlier doCompute from appearing twice.
        vehicles.clear();
        Objects.requireNonNull(context.options);
        // create a filter 
        Predicate<VehicleRec> filter1 = VehicleFilterFactory.create("speedlimit", Integer.toString(25), dataPlusFile.header());
        
        // When the profile filter has a speed-and-class part, a record must pass both it and the
        // 25-over-limit filter; otherwise only the limit filter applies.
        Predicate<VehicleRec> filter2 = context.options.profileFilter.getSpeedAndClass() != null 
                ? context.options.profileFilter.getSpeedAndClass().and(filter1) : filter1;
                
        
        dataPlusFile.data.observations(filter2, this);
        
        channelIndex = CSVPVR_DisplaySequenceExport.getChannelArray(dataPlusFile.header().S, false);
        
        }
        
        return null;
    }
    
    
    @Override
    public void doRender(MainSurvey_CommonContext context) {
        
        if (vehicles.size() == 0) {
            return;
        }
        
        VehicleRecText vehRecText = new VehicleRecText();

        // Caps the row count at the configured maximum, for example 500 matching vehicles with a
        // maximum of 200 give 200 rows.
        int MAX = vehicles.size() > context.options.excessSpeedReport_MAXLIST ? context.options.excessSpeedReport_MAXLIST : vehicles.size();
        
        for (int i = 0; i < MAX; i++) {
            VehicleRec rec = vehicles.get(i);
            
            // date time
            sheet.setCellValueAsDate(i + context.startRow, 0, rec.getTime());
            sheet.setCellStyle(i + context.startRow, 0, context.dateStyle_Vehicle);
            
            // QC
            // TODO WHAT ABOUT COUNT? or Speed QC Message
            if (context.options.excessSpeedReportShowQCOn)
               setCellValue(i+context.startRow, 1, rec.otherClassifications.qc);
                    
            setCellValue(i+context.startRow, 2, rec.getSpeedKph());
            setCellValue(i+context.startRow, 3, rec.getTCValue());

            
            setCellValue(i+context.startRow, 4, rec.naxles());
            // Wheelbase is written in millimetres rounded to the nearest whole number, for example
            // 2.7184 m gives 2718.
            setCellValue(i+context.startRow, 5, (int) Math.rint(rec.wheelbaseMeters*1000.0));
            

            // axle string in the column of the vehicle's channel
            for (int c = 0; c < channelIndex.length; c++) {
                // Only the column for the record's own channel gets the axle string; other channel
                // columns stay empty for that row.
                if (rec.channelID == channelIndex[c])
                    setCellValue(i+context.startRow, 6 + c, vehRecText.formatVehicleAxleString(rec));
            }
            
        }

        // channel numbers in the header row
        for (int c = 0; c < channelIndex.length; c++) {
            // Channel numbers go in the row just above the first vehicle row.
            setCellValue(context.startRow-1, 6 + c, channelIndex[c]);
        }
        
    }

}
