/*
 * Builds a 24-hour profile of motorized traffic in a single series. Init is delegated to
 * dow_motorized_hod. doCreate takes the DOW_HOD data from that report and writes the hourly
 * average for each hour into series 0 on an hour-of-day axis.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

public class motorized_hod extends AbstractPVRReport {
    
    private final dow_motorized_hod delegate = new dow_motorized_hod();

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,
            FragmentComputationOptions computationOptions) {
        return delegate.doInit(fileName,data,computationOptions);
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        dow_motorized_hod.DOW_HOD nrd = delegate.createDOW_HOD(fileName,data);
        AxisNumericData X = AxisFactory.createHODAxis();
        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), X, "motorized", "Motorized");
        // Hour h goes to interval h, so hours 0 through 23 fill the axis from createHODAxis
        // position by position.
        for (int h=0;h<24;++h) {
            result.setValue(0, h, nrd.getHourlyAverageValue(h));
        }
        
        return result;
    }
    
    
    

}
