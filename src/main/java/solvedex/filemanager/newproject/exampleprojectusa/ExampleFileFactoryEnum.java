/*
 * Builds sample raw traffic files for a given station ID and start date. newFile writes the
 * station ID into both the file name and the header and sets the start date. Each constant then
 * adds its own location labels, latitude and longitude, and two opposite-direction channels. Only
 * SanFrancisco sets hourly tallies and fills in 24 hours of motorized counts through
 * addMotorizedTallies, one count for each channel per hour.
 */
package solvedex.filemanager.newproject.exampleprojectusa;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.Calendar;
import java.util.GregorianCalendar;

public enum ExampleFileFactoryEnum {
    SanFrancisco {
        @Override
        public RawTrafficDataPlusFilename create(String stationID, GregorianCalendar gc) throws Exception {
            // Starts from the shared base, which already has the station ID and start date.
            RawTrafficDataPlusFilename result = newFile(stationID, gc);
            result.data.header.S.SL.addStationLabel(StationLabelElementField.pathname, "Great Hwy");
            result.data.header.S.SL.addStationLabel(StationLabelElementField.urbanareaname, "San Francisco");
            result.data.header.S.SL.addStationLabel(StationLabelElementField.regionname, "San Francisco");
            result.data.header.S.SL.addStationLabel(StationLabelElementField.description, "Near Golden Gate Park");
            result.data.header.S.SG.setLatLng(new double[] {37.767530, -122.510478});

            // Channel 1 faces north and channel 2 south; addMotorizedTallies gives its N count to
            // channel 1 and its S count to channel 2.
            ChannelData cd1 = result.data.header.S.addChannel(1);
            cd1.to1.setDir(ChannelDirEnum.n);
            ChannelData cd2 = result.data.header.S.addChannel(2);
            cd2.to1.setDir(ChannelDirEnum.s);

            // Duration and tally field are set on header.T before any tallies, because
            // addMotorizedTallies builds each record through header.T.create.
            result.data.header.T.TD= TallyDurationEnum.hr;
            result.data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);

            // Calendar.MONTH is zero-based and is passed on unchanged to
            // RawFmtUtils.newGregorianCalendar.
            int[] ymd = new int [] { gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH) };
            // One call per hour, from 0 to 23. In this first call, hour 0 gets 44 on channel 1 and
            // 71 on channel 2.
            addMotorizedTallies(result.data, ymd, 0,   44, 71 );
            addMotorizedTallies(result.data, ymd, 1,   20, 38 );
            addMotorizedTallies(result.data, ymd, 2,   30, 50 );
            addMotorizedTallies(result.data, ymd, 3,   87, 92 );
            addMotorizedTallies(result.data, ymd, 4,  431, 333 );
            addMotorizedTallies(result.data, ymd, 5, 1170, 1025 );
            addMotorizedTallies(result.data, ymd, 6, 1330, 1413);
            addMotorizedTallies(result.data, ymd, 7, 1189, 1569);
            addMotorizedTallies(result.data, ymd, 8, 1006, 1265 );
            addMotorizedTallies(result.data, ymd, 9, 905,  1269 );
            addMotorizedTallies(result.data, ymd, 10, 976, 1283 );
            addMotorizedTallies(result.data, ymd, 11, 874, 1337 );
            addMotorizedTallies(result.data, ymd, 12, 869, 1468 );
            addMotorizedTallies(result.data, ymd, 13, 854, 1840 );
            addMotorizedTallies(result.data, ymd, 14, 1061,2551 );
            addMotorizedTallies(result.data, ymd, 15, 1040, 2837);
            addMotorizedTallies(result.data, ymd, 16, 986, 2902);
            addMotorizedTallies(result.data, ymd, 17, 756, 2047 );
            addMotorizedTallies(result.data, ymd, 18,  494, 1035);
            addMotorizedTallies(result.data, ymd, 19, 372, 757);
            addMotorizedTallies(result.data, ymd, 20, 298, 644);
            addMotorizedTallies(result.data, ymd, 21, 152, 425);
            addMotorizedTallies(result.data, ymd, 22, 111, 225);
            addMotorizedTallies(result.data, ymd, 23, 70,  123);

            return result;
        }
    },

    NewYork  {
        @Override
        public RawTrafficDataPlusFilename create(String stationID, GregorianCalendar gc) throws Exception {
            // Sets labels, location and east/west channels but adds no tally settings or tally
            // records, so this file carries only header data.
            RawTrafficDataPlusFilename result = newFile(stationID, gc);
            result.data.header.S.SL.addStationLabel(StationLabelElementField.pathname, "Surf Ave");
            result.data.header.S.SL.addStationLabel(StationLabelElementField.urbanareaname, "New York");
            result.data.header.S.SL.addStationLabel(StationLabelElementField.regionname, "Brooklyn");
            result.data.header.S.SG.setLatLng(new double[] {40.575237, -73.985194});

            ChannelData cd1 = result.data.header.S.addChannel(1);
            cd1.to1.setDir(ChannelDirEnum.e);
            ChannelData cd2 = result.data.header.S.addChannel(2);
            cd2.to1.setDir(ChannelDirEnum.w);

            return result;
        }
    };

    /**
     * Static and shared by every constant; the same stationID is written into the file name and
     * into the header's SI field.
     */
    public static RawTrafficDataPlusFilename newFile(String stationID, GregorianCalendar gc) {
        RawTrafficDataPlusFilename result = new RawTrafficDataPlusFilename ();
        result.fileName.setStationID(stationID);
        result.fileName.setStartDate(gc);
        result.data.header.S.SI.set(stationID);

        return result;
    }

    /**
     * Each constant returns a newly built file for the given station and start date.
     */
    public abstract RawTrafficDataPlusFilename create(String stationID, GregorianCalendar gc) throws Exception;

    /**
     * Turns the date and hour into epoch milliseconds, then creates a record for channel 1 holding
     * N and one for channel 2 holding S at that time, and adds both to data.
     */
    protected void addMotorizedTallies(RawTrafficData data, int[] ymd, int hr, int N, int S) throws Exception {
        long hour = RawFmtUtils.newGregorianCalendar(ymd[0], ymd[1], ymd[2], hr).getTimeInMillis();
        VehicleTallyRec vtr1 = data.header.T.create(1, 0, hour);
        vtr1.trafficmonitoring.totalMotorized = N;
        data.addTally(vtr1);

        VehicleTallyRec vtr2 = data.header.T.create(2,0, hour);
        vtr2.trafficmonitoring.totalMotorized = S;
        data.addTally(vtr2);

    }
}
