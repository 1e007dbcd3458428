/*
 * Reads and writes a comma-separated text form of ODEvents, one per line: sensor ID, ISO 8601
 * time, object ID, speed in km/h, latitude and longitude. encode builds such a line and the static
 * decode(String) parses one back. decode(File, receiver) streams the parsed lines to a receiver
 * until the receiver returns false. loadGC feeds the events into a GCReceiver, which builds a
 * one-channel RawTrafficData of MAC observations and then runs CondenseMultipleVehicleObservations
 * over it.
 */
package solvedex.gcod.io;

import solvedex.gcod.ODEvent;
import solvedex.gcod.ODEventReceiver;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.CondenseMultipleVehicleObservations;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.ParseException;

/**
 * This is a simple file format just containing the ODEvents
 */
public class SimpleODEventFileDecoder extends ODFileDecoder {

    /**
     * Field order must match the indexes read in decode(String). Values are joined without
     * quoting, so the object ID must contain no comma if the line is to parse back.
     */
    public static String encode(ODEvent event) {
        final char DELIM = ',';
        StringBuilder result = new StringBuilder();
        result.append(event.sensorID());
        result.append(DELIM);
        result.append(RawFmtUtils.ISO8601_format(event.getTime()));
        result.append(DELIM);
        result.append(event.objectID());
        result.append(DELIM);
        result.append(event.speedKph);
        result.append(DELIM);
        result.append(event.latLng.getLatitude());
        result.append(DELIM);
        result.append(event.latLng.getLongitude());
        return result.toString();
    }

    @Override
    public void decode(File f, ODEventReceiver receiver) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(f));
        try {
            // Each line is parsed on its own. A malformed line throws out of decode, and the
            // finally block still closes the reader.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                ODEvent rec = decode(line);
                // A false return from the receiver stops reading early, and the file is still
                // closed by the finally block.
                if (!receiver.receive(rec)) {
                    return;
                }
            }
        } finally {
            reader.close();
        }
    }

    public static ODEvent decode(String line) throws ParseException {
        //split up the values and decode
        String[] fields = RawFmtUtils.split(line, ',');
        // Field 0 must parse as a long sensor ID; the object ID in field 2 is kept as text.
        ODEvent result = new SimpleODEvent(Long.parseLong(fields[0]), fields[2]);
        // The time is parsed with the same ISO8601 format that encode writes; text in another form
        // raises ParseException.
        result.setTime(RawFmtUtils.ISO8601().parse(fields[1]).getTime());
        result.speedKph = Double.parseDouble(fields[3]);
        result.latLng.setLatLng(Double.parseDouble(fields[4]), Double.parseDouble(fields[5]));
        return result;
    }


    /**
     * Minimal ODEvent holding the sensor and object IDs read from a line; time, speed and position
     * go into the inherited fields.
     */
    static class SimpleODEvent extends ODEvent {

        private final long sensorID;
        private final String objectID;

        SimpleODEvent(long sID, String oID) {
            this.sensorID = sID;
            this.objectID = oID;
        }

        @Override
        public long sensorID() {
            return sensorID;
        }

        @Override
        public String objectID() {
           return objectID;
        }
    }



    public RawTrafficData loadGC(File f) throws Exception {
        GCReceiver r = new GCReceiver();
        decode(f, r);
        return r.clean();
    }


    static class GCReceiver implements ODEventReceiver {

        private final RawTrafficData result;

        /**
         * Registers channel 1 and the mac field, so each event received becomes a vehicle record
         * on channel 1 whose MAC is the object ID converted by objectID_AsLong.
         */
        private GCReceiver() {
            result = new RawTrafficData();
            result.header.S.addChannel(1);
            result.header.VV.addField(VehicleFieldsEnum.mac);
        }

        @Override
        public boolean receive(ODEvent event) throws Exception {
            VehicleRec veh = result.header.VV.create(1, event.getTime());
            veh.mac = event.objectID_AsLong();
            result.addObservation(veh);
            return true;
        }

        /**
         * Call this after all events have been received; it condenses result in place and returns
         * the same object.
         */
        protected RawTrafficData clean() throws Exception {
            new CondenseMultipleVehicleObservations().operate(result);
            return result;
        }

        @Override
        public boolean error(Object data) {
            // Errors are ignored and decoding continues.
            return true;
        }
    }
}
