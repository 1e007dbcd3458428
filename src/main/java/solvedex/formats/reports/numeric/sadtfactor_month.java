/*
 * Pairs the monthly AADT and SADT factors in one report by running two factor_time reports, on the
 * user-defined fields aadtfactor and sadtfactor. Init succeeds only when both sub-reports accept
 * the data. doCreate runs both, and join then copies the first series of each into a new
 * two-series result.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

public class sadtfactor_month extends AbstractPVRReport {
    
    private factor_time aadt = new factor_time("aadtfactor");
    private factor_time sadt = new factor_time("sadtfactor");

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,
            FragmentComputationOptions computationOptions) {
        // Both doInit calls always run, since each is its own statement rather than part of a
        // short-circuit &&.
        boolean aadtOK = aadt.doInit(fileName, data, computationOptions) ;
        boolean sadtOK = sadt.doInit(fileName, data, computationOptions);
        return aadtOK && sadtOK;
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        NumericReportData aadtResult = aadt.doCreate(fileName, data);
        NumericReportData sadtResult = sadt.doCreate(fileName, data);
        return join(aadtResult, sadtResult);
    }
    
    
    private NumericReportData join(NumericReportData aadtResult,NumericReportData sadtResult) {
        String[] seriesID = new String[] {aadtResult.getSeries(0).getKey(),sadtResult.getSeries(0).getKey()};
        String[] seriesTitles = new String[] {"AADT Monthly Factor","SADT Monthly Factor"};
        NumericReportData resultMoths= new NumericReportData(getKey(), aadtResult.stationID, aadtResult.X, aadtResult.seriesScale, seriesID, seriesTitles);
        
        // Intervals are taken from the AADT axis, and the SADT result is read at the same IDs. A
        // null value leaves that cell unset: for example, interval 3 with AADT 1.1 and no SADT
        // value sets only series 0.
        for (int xIntervalID=0;xIntervalID<aadtResult.X.numberOfIntervals();++xIntervalID) {
            Number adt = aadtResult.getValue(0, xIntervalID);
            Number sdt = sadtResult.getValue(0, xIntervalID);
            if (adt!=null) resultMoths.setValue(0, xIntervalID,adt.doubleValue());
            if (sdt!=null) resultMoths.setValue(1, xIntervalID,sdt.doubleValue());
        }
        return resultMoths;
    }

}
