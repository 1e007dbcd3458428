/*
 * Builds, per channel, a histogram of the gaps between consecutive observation times, for data
 * whose header reports two detectors. doCreate lays out a numeric axis from msec_increment and
 * msec_numberofincrements, then feeds every observation into a CompareTimesReceiver in the order
 * data.observations() yields them. The receiver keeps one CompareTimes per channel. That object
 * turns each absolute time into the gap since the channel's previous time, and each gap counts as
 * one hit in the axis interval it falls into. Subclasses change the axis by overwriting the two
 * protected fields before doCreate runs.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.DetectorFileHelper;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.util.Map;

public class detector_timing implements NumericReportFragment {
	    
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
        return new FragmentComputationOptions(getKey());
    }
    
    /**
     * Also serves as the init test of detectorcluster_gaps; it is true only when
     * DetectorFileHelper finds two detectors in the header.
     */
    protected static boolean canUse(RawTrafficData data) {
        DetectorFileHelper dfh = new DetectorFileHelper(data.header);
        return dfh.has2Detectors();
    }
    
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,
            FragmentComputationOptions computationOptions) {
        return canUse(data);
    }

    
    /**
     * the interval folding the data
     */
    protected int msec_increment = 10;
    
    /**
     * Number of axis intervals; together with msec_increment it fixes the axis built in doCreate.
     */
    protected int msec_numberofincrements = 100;
    
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName,RawTrafficData data) throws Exception {
	    AxisNumericData x = new AxisNumericData("Interval", 0, msec_numberofincrements, msec_increment,WKAxisFieldEnum.time.scale);
	    CompareTimesReceiver compareTimes = new CompareTimesReceiver(data.header);
	    NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x,WKAxisFieldEnum.time.scale, compareTimes.series.seriesIDs, compareTimes.series.seriesTitles);
	    for (VehicleRec r : data.observations()) {
	       compareTimes.pushAbsoluteTime(r.channelID,r.getTime(),result);
	    }
	    return result;
	    
	}
	
	/**
	 * Tracks one channel's previous time. apply returns null while lastTime is not above 0, as on
	 * the first call, and also for a time earlier than the previous one, which counts a misHit.
	 * lastTime is set to t in the finally block in every case. Example: times 1000, 1025, 1010
	 * give null, 25, then null, and the next gap is measured from 1010.
	 */
	static class CompareTimes {
	    public long lastTime;
	    private int misHits;
        public Long apply(long t) {
            try {
                // no usable previous time recorded yet
                if (lastTime <=0) return null;
                long result = t-lastTime;
                if (result<0) {
                    ++misHits;
                    return null;
                }
                return result;
            } finally {
                lastTime = t;
            }
        }
	}
	
	/**
	 * Counts the time gaps between consecutive observations per channel into the axis intervals.
	 */
	static class CompareTimesReceiver {
	    final Map<Integer,Integer> index; // channelID -> col-index
	    final NumericReportHelper.SeriesData_PerChannel series;
	    final CompareTimes[] times;
	    
	    public CompareTimesReceiver(RawTrafficDataHeader header) {
            super();
            this.index = header.getChannelIndex();
            times = new CompareTimes[index.size()];
            for (ChannelData cd : header.getAllChannels()) {
                Integer i = index.get(cd.getChannelID());
                times[i] = new CompareTimes();
            }
            series = new NumericReportHelper.SeriesData_PerChannel(header);
        }

        public void pushAbsoluteTime(int channelID,long absoluteTime,NumericReportData result) {
            Integer i = index.get(channelID);
            Long interval = times[i].apply(absoluteTime);
            if (interval != null) {
                pushInterval(channelID,interval,result);
            }
        }
	    
	    public void pushInterval(int channelID,long interval,NumericReportData result) {
	        // A gap whose interval ID is not below numberOfIntervals is dropped rather than added,
	        // so values past the axis end are not counted.
	        AxisInterval xInterval = result.X.getAtValue(interval);
	        int seriesID = series.getSeriesID(channelID);
	        if (xInterval.intervalID<result.X.numberOfIntervals()) result.addValue(seriesID, xInterval.intervalID, 1);
	    }
	}
}
