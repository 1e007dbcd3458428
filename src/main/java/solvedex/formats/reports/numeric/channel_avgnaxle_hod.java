/*
 * Builds a report of the average number of axles per vehicle for each channel and each hour of the
 * day. doCreate first tallies every observation into a per-channel table of 24 hourly buckets.
 * Each bucket is split into four axle-count classes. It then writes each channel's 24 hourly
 * averages into that channel's series on an hour-of-day axis. The report is offered only when the
 * header has channels and either records the naxles field or VA.isRecording() holds.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatisticEnum;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.HashMap;
import java.util.Map;

public class channel_avgnaxle_hod  extends AbstractPVRReport {

    @Override
    public NumericDataStatistics[] getAvailableSeriesStats() {
        // Only the average is offered as a series statistic, matching the per-hour means written
        // in doCreate.
        return new NumericDataStatistics[]{NumericDataStatisticEnum.average};
    }

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        // With no channels there would be no series to fill, so init declines the report.
        if (data.header.getNumberOfChannels() == 0)
            return false;
        return data.header.VV.contains(VehicleFieldsEnum.naxles) || data.header.VA.isRecording();
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {

        CountsForHOD counts = new CountsForHOD();

        for(VehicleRec veh : data.observations()){
            Number naxles = VehicleFieldsEnum.naxles.getNumber(veh);
            // The hour from getHour indexes the channel's 24-element bucket array, so it must fall
            // in 0 to 23.
            counts.addVehicle(veh.channelID, RawFmtUtils.getHour(veh.getTime()), naxles.intValue());
        }

        AxisNumericData x = AxisFactory.createHODAxis();
        NumericReportHelper.SeriesComputerFromChannel seriesData = new NumericReportHelper.SeriesComputerByChannel();
        // The series computer must be initialised from the header before getSeriesID can map
        // channel IDs to series indexes.
        seriesData.init(data.header);

        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, WKAxisFieldEnum.axles, (NumericReportHelper.SeriesData) seriesData);

        // Every channel in the header gets all 24 values, even one that saw no vehicles. For such
        // a channel, getAverage creates empty buckets on demand, and they average to 0.0.
        for (ChannelData cd : data.header.S.getAllChannels()) {
            int seriesID = seriesData.getSeriesID(cd.getChannelID());
            for (int hod = 0; hod < 24; hod++) {
                result.setValue(seriesID, hod, counts.getAverage(cd.getChannelID(), hod));
            }
        }

        return result;
    }

    /**
     * Maps a channel ID to its 24 hour-of-day buckets, created lazily on first use.
     */
    static class CountsForHOD {
        public final Map<Integer, CountsInHOD[]> counts = new HashMap<>();

        /**
         * The first lookup of a channel creates and stores 24 empty buckets. Later additions and
         * reads therefore share one array per channel.
         */
        private CountsInHOD[] getCountsForChannel(int channelID) {
            CountsInHOD[] c = counts.get(channelID);
            if (c == null) {
                c = new CountsInHOD[24];
                for (int h = 0; h < c.length; h++) {
                    c[h] = new CountsInHOD();
                }
                counts.put(channelID, c);
            }
            return c;
        }

        /**
         * Reading also goes through getCountsForChannel, so asking about an unseen channel adds an
         * empty entry to the map.
         */
        public double getAverage(int channelID, int hod) {
            CountsInHOD[] c = getCountsForChannel(channelID);
            return c[hod].getAverage();
        }

        public double getAverage(int hod) {
            CountsInHOD combined = new CountsInHOD();
            for (CountsInHOD[] c : counts.values()) {
                combined.add(c[hod]);
            }
            return combined.getAverage();
        }

        public void addVehicle(int channelID, int hod, int naxles) {
            CountsInHOD[] c = getCountsForChannel(channelID);
            c[hod].addVehicle(naxles);
        }
    }

    /**
     * Holds one hour's tallies in four axle-count classes: index 0 for zero or fewer axles, 1 for
     * one, 2 for two, and 3 for three or more.
     */
    static class CountsInHOD {
        public final CountsForVehicleType[] vehicleTypes;

        CountsInHOD() {
            this.vehicleTypes = new CountsForVehicleType[4];
            for (int i = 0; i < this.vehicleTypes.length; i++) {
                this.vehicleTypes[i] = new CountsForVehicleType();
            }
        }

        /**
         * Adds another bucket's totals class by class; both buckets have four classes, so the
         * indexes line up.
         */
        public void add(CountsInHOD c) {
            for (int i = 0; i < this.vehicleTypes.length; i++) {
                this.vehicleTypes[i].add(c.vehicleTypes[i]);
            }
        }

        /**
         * The class is chosen by axle count. For example, naxles 5 skips the first three tests and
         * lands in class 3, adding 5 axles and 1 vehicle.
         */
        public void addVehicle(int naxles) {

            if (naxles <= 0) {
                this.vehicleTypes[0].addVehicle(naxles);
                return;
            }
            if (naxles == 1) {
                this.vehicleTypes[1].addVehicle(naxles);
                return;
            }
            if (naxles == 2) {
                this.vehicleTypes[2].addVehicle(naxles);
                return;
            }
            this.vehicleTypes[3].addVehicle(naxles);
        }

        /**
         * Only classes 2 and 3 enter the mean, so vehicles reporting fewer than two axles are left
         * out. For example, three 2-axle vehicles and one 5-axle vehicle give (6+5)/4 = 2.75. A
         * bucket with no such vehicles returns 0.0 instead of dividing by zero.
         */
        public double getAverage(){
            int axles = this.vehicleTypes[2].axles + this.vehicleTypes[3].axles;
            int vehicles = this.vehicleTypes[2].vehicles + this.vehicleTypes[3].vehicles;
            if (vehicles == 0)
                return 0.0;
            return (double)axles / (double)vehicles;
        }

        /**
         * Running totals of axles and vehicles for one axle-count class.
         */
        static class CountsForVehicleType {
            public int axles;
            public int vehicles;

            public void addVehicle(int naxles) {
                this.vehicles++;
                this.axles += naxles;
            }

            public void add(CountsForVehicleType countsForVehicleType) {
                this.axles += countsForVehicleType.axles;
                this.vehicles += countsForVehicleType.vehicles;
            }

            public double getAverage() {
                if (vehicles == 0)
                    return 0.0;
                return (double) axles / (double) vehicles;
            }
            @Override
            public String toString(){
                // Formats the totals as "axles,vehicles", for example "10,5".
                return axles + "," + vehicles;
            }
        }
    }
}
