/*
 * Report fragment enabled under the same two-detector test as detector_timing, reusing its canUse.
 * Its key and computation options come from NumericReportHelper like the other fragments. It
 * offers no field or series statistics, since both getters return null, and doCreate constructs a
 * DetectionToVehicleAlgorithm and returns null.
 */
package solvedex.formats.reports.numeric;

import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithm;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

public class detectorcluster_gaps implements NumericReportFragment {
	    
    public String getKey() {
        return NumericReportHelper.getKey(this);
    }
    
    public NumericDataStatistics[] getAvailableFieldStats() {
        return null;
    }

    public NumericDataStatistics[] getAvailableSeriesStats() {
		return null;
	}

    @Override
    public FragmentComputationOptions createComputationOptions() {
        // The options carry nothing but this fragment's key.
        return new FragmentComputationOptions(getKey());
    }
    
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,
            FragmentComputationOptions computationOptions) {
        return detector_timing.canUse(data);
    }

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName,RawTrafficData data) throws Exception {
	    new DetectionToVehicleAlgorithm();
	    return null;
	}
}
