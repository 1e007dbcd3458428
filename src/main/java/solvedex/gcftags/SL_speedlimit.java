package solvedex.gcftags;

import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

/**
 * speed limit
 */
public class SL_speedlimit extends HeaderField {
    /**
     * Output unit for the speed limit; defaults to kph when no unit key is given.
     */
    private final EnumSpeedUnit f;

    public SL_speedlimit(String speedUnit) {
        f = (speedUnit!=null)?EnumSpeedUnit.fromKey(speedUnit):EnumSpeedUnit.kph;
    }
    
    public SL_speedlimit() {
        this(null);
    }
    
    

    @Override
    public void set(String value, RawTrafficDataHeader result) throws Exception {
        result.S.SL.addStationLabel(StationLabelElementField.speedlimit, value);
    }

    @Override
    public String get(RawTrafficDataHeader header) throws Exception {
        // Output is always rounded as an integer regardless of the requested unit.
        Number value = this.getValue(header);
        GCFValueFieldFormats.FormatAsInteger fmt = new GCFValueFieldFormats.FormatAsInteger();
        return fmt.apply(value);
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    public Number getValue(RawTrafficDataHeader header) {
        Number rawvalue = getRawHeaderValue(header.S);
        if (rawvalue == null) {
            return null;
        }
        // convert from the file's speed units to metric, then to the requested unit
        double kph = header.F.FU.getSpeed().toMetric(rawvalue.doubleValue());
        return f.toNative(kph);
    }

    /**
     * get the speed limit from the station header data
     * @param S
     * @return the speed limit (as a double) or null if the value is not found
     */
    private static Number getRawHeaderValue(RawTrafficDataStation S) {
        // speedlimit
        Number stationSpeed = S.SL.getStationLabelAsDouble(StationLabelElementField.speedlimit, null);
        if (stationSpeed != null) {
            return stationSpeed;
        }
        // Without channels there is no fallback label to consult.
        if (S.getNumberOfChannels() == 0) {
            return null;
        }

        String channelSpeed = S.SL.getChannelLabel(S.getFirstChannel().getChannelID(), StationLabelElementField.speedlimit);
        if (channelSpeed == null) {
            return null;
        }

        try {
            return Double.parseDouble(channelSpeed);
        } catch (Exception e) {
            return null;
        }
    }
}
