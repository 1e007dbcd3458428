/*
 * Frequency-domain view of the dirto_motorized_time report. Init is passed straight to that
 * report. doCreate computes its result and hands it to a TransformToFrequencyDomain built with
 * this fragment's key, the station ID and 100.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

public class dirto_frequencytime_motorized implements NumericReportFragment {
    
    public String getKey() {
        return NumericReportHelper.getKey(this);
    }
    
    /**
     * No field or series statistics are offered.
     */
    public NumericDataStatistics[] getAvailableFieldStats() {
        return null;
    }

    public NumericDataStatistics[] getAvailableSeriesStats() {
		return null;
	}

    @Override
    public FragmentComputationOptions createComputationOptions() {
        return new FragmentComputationOptions(getKey());
    }
    
    /**
     * One delegate instance serves both doInit and doCreate, so whatever its doInit prepares is in
     * place when its doCreate runs.
     */
    dirto_motorized_time d = new dirto_motorized_time();
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,
            FragmentComputationOptions computationOptions) {
       return d.doInit(fileName, data, computationOptions);
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        NumericReportData nrd = d.doCreate(fileName, data);
        TransformToFrequencyDomain transform = new TransformToFrequencyDomain(getKey(),fileName.getStationID(),100);
        return transform.apply(nrd);
    }
    
    

}
