/*
 * Holds the mutable scale and selection state shared by the roadway, times and view classes of a
 * temporal graphic export: the hour index built from the data, which hour is current, how many
 * milliseconds one pixel covers, band height, and the car and truck drawing styles. Converters
 * turn durations into x pixels using the current scale, so changing pixels per minute changes
 * every later drawing and size.
 */
package solvedex.gcfreader.exports.svg;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRecFileIndex;

/**
 * Holds all the 'context' that is set on a temporal graphic export. 
 * Eg current vertical scale, start timeof this export.
 */
public class TemporoGraphicalContext {
    
    private VehicleRecFileIndex.VehicleRecFilePeriod roadwayCurrentHour;
    public int roadwayCurrentMinute;
    public String resDir = "../";
    
    public double roadwayPixelsPerChannel = 120; //pixels to display in one channel. 
    /**
     * The default of 3200 ms per pixel equals 18.75 pixels per minute until
     * setRoadwayPixelsPerMinute is called.
     */
    public double roadwayMSecsPerPixel = 3200;
    
    final protected RawTrafficDataHeader header;
    final public VehicleRecFileIndex fileHourIndex;
    public long roadwayTimespanMSecs;
    public final RoadwayVehicleFormat roadwayVehicle;
    public final RoadwayVehicleFormat roadwayTruck;
    
    /**
     * vertical distance in pixels between the inner rows of a channel. 
     */
    public int roadwayInnerRowHeight = (int) 12;
    
    /**
     * Stores the inverse: 100 pixels per minute gives 60000 / 100 = 600 ms per pixel, and 800
     * gives 75.
     */
    public void setRoadwayPixelsPerMinute(final double pixels_per_minute) { 
        double msecs_per_minute = 60 * 1000;
        this.roadwayMSecsPerPixel = msecs_per_minute / pixels_per_minute;
    }

    public VehicleRecFileIndex.VehicleRecFilePeriod getFirstPeriod() {
        return fileHourIndex.getPeriod(0);
    }

    protected TemporoGraphicalContext(RawTrafficData rtd) {
        this.header = rtd.header;
        // The file's records are indexed into hour periods; setRoadwayCurrentHour(0) then selects
        // the first, so the current-hour getters have a period before any hour is chosen.
        this.fileHourIndex = rtd.toVehicleRecIndex(TallyDurationEnum.hr);
        this.setRoadwayCurrentHour(0);
        roadwayVehicle = new RoadwayVehicleFormat();
        roadwayVehicle.Height = 12;
        roadwayVehicle.BoxLineColor = "red";
        roadwayVehicle.FillColor = "#E04040";
        roadwayTruck = new RoadwayVehicleFormat();
        roadwayTruck.Height = 18;
        roadwayTruck.BoxLineColor = "blue";
        roadwayTruck.FillColor = "#4040E0";
    }

    public VehicleRecFileIndex.VehicleRecFilePeriod setRoadwayCurrentHour(int index) {
        roadwayCurrentHour = fileHourIndex.getPeriod(index);
         return roadwayCurrentHour;
    }
    public long getRoadwayCurrentHour() {
        return roadwayCurrentHour.getTime();
    }

    public long roadwayCurrentOriginTime() {
        // The origin is the hour start plus roadwayCurrentMinute whole minutes; with the default
        // minute 0 it is the hour start itself.
        return roadwayCurrentHour.getTime() + (roadwayCurrentMinute * 60 * 1000);
    }
  
    public void setRoadwayTimespanMinutes(int mins) {
        // 60 minutes gives 3,600,000 ms; the product is computed in int arithmetic before it is
        // widened to long.
        roadwayTimespanMSecs = mins * 60_000;
    }

    public double getXPixelsForTime(long durationMSecs) {
        return durationMSecs / roadwayMSecsPerPixel;
    }

    /**
     * E.g. one hour at 80 pixels per minute gives 3,600,000 / 750 = 4800 pixels.
     */
    public double getRoadwayWidthPixels() {
        return getXPixelsForTime(roadwayTimespanMSecs);
    }
    
    public static class RoadwayVehicleFormat {
        public double Height;
        public String BoxLineColor;
        public String FillColor;
        public double LengthScale = 1.2; // pixels per metre of vehicle length. 
    }
    
}
