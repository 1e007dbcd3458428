/*
 * Wraps either a vehicle record or a monitoring event as one row of the video review table.
 * Getters turn that row into display strings for day, date, time, channel, class, axle picture and
 * comment. Each constructor sets one of the two records and leaves the other null, so every getter
 * checks which one is present and otherwise falls back to null, -1 or 0. A highlighter function
 * attached later maps the row's absolute time to a proximity level, which is rendered as arrow
 * text. Rows sort by that same time in milliseconds.
 */
package solvedex.filemanager.videoplayer;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecText;

import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * VehicleRecWrapper: wrapper class for VCRs and MonitoringEvents
 */
public class VehicleRecWrapper implements Comparable<VehicleRecWrapper> {

    // the solvedex direction data
    private final VehicleRec vehicle;
    /**
     * Set only by the monitoring-event constructor; the getters test vehicle first, so mon is
     * consulted only when vehicle is null.
     */
    private final MonitoringEventRec mon;

    // the filename providing the information
    public final RawTrafficDataFilename fileName;

    // the special class key (if determined) or null
    public SpecialClassKey specialClassKey;

    // the correct video file to play for this vehicle
    public SolveDexProjectVideoFile vcf;

    // util routines to return the displayable vehicle classname
    private IntFunction<String> getClassname;
    /**
     * Optional number-to-name lookups; the monitoring-event constructor leaves both null, and
     * getAsString then falls back to the plain number.
     */
    private IntFunction<String> getChannelname;

    public boolean isTruck;

    /**
     * Maps an absolute time in milliseconds to a proximity level; it stays null until
     * setHighlighter is called, and getHighlight then returns null.
     */
    private Function<Long, Integer> highlight;

    /**
     * Offset into the video in milliseconds; only createFromClick sets it here, so it stays 0
     * otherwise.
     */
    private long timeInVideo;

    /**
     * Click coordinates, set only by createFromClick.
     */
    public int X;
    public int Y;

    /**
     * The vehicle form; fileName may be null, as createFromClick passes.
     */
    public VehicleRecWrapper(RawTrafficDataFilename fileName, VehicleRec obs, IntFunction<String> getClassname, IntFunction<String> getChannelname) {
        this.fileName = fileName;
        this.vehicle = obs;
        this.mon = null;
        this.getClassname = getClassname;
        this.getChannelname = getChannelname;
    }

    /**
     * The monitoring-event form; it stores no name lookups, so getChannelStr shows the raw channel
     * number and getVehclass returns -1.
     */
    public VehicleRecWrapper(RawTrafficDataFilename fileName, MonitoringEventRec obs) {
        this.fileName = fileName;
        this.vehicle = null;
        this.mon = obs;
    }

    /**
     * create from a click at the given time in the video
     */
    public static VehicleRecWrapper createFromClick(long startTime, long timeInVideo, int channelID, int x, int y, IntFunction<String> getClassname, IntFunction<String> getChannelname) {
        // The record's absolute time is the video start plus the click offset, e.g. start
        // 1,000,000 and offset 2,500 give 1,002,500.
        final VehicleRec obs = VehicleRec.createNoTZ(channelID, startTime + timeInVideo);
        final VehicleRecWrapper result = new VehicleRecWrapper(null, obs, getClassname, getChannelname);
        result.setTimeInVideo(timeInVideo);
        result.X = x;
        result.Y = y;
        return result;
    }

    protected boolean hasDate() {
        // Times of at most one day in milliseconds (86,400,000) are treated as a time of day only,
        // so getDay and getDate return null for them; a row with no record has time 0 and also
        // counts as undated.
        return getTimeMSecs() > 24 * 60 * 60 * 1000;
    }

    public void setHighlighter(Function<Long, Integer> value) {
        this.highlight = value;
    }

    public String getHighlight() {
        if (highlight == null) {
            return null;
        }
        // The highlighter receives this row's absolute time; MotionHighlighterText turns the
        // returned level into marker text.
        int hVal = highlight.apply(getTimeMSecs());
        Function<Integer, String> h = new MotionHighlighterText();
        return h.apply(hVal);
    }

    public long getButtonID() {
        return -1;
    }

    /**
     * Renders proximity levels 0 to 3 as shrinking markers, so level 0, the nearest, gets three
     * arrows; negative or higher levels give null and leave the cell empty.
     */
    static class MotionHighlighterText implements Function<Integer, String> {

        @Override
        public String apply(Integer hVal) {

            if (hVal < 0) {
                return null;
            }
            switch (hVal) {
                case 0:
                    return ">>>";
                case 1:
                    return ">>";
                case 2:
                    return ">";
                case 3:
                    return ".";
            }
            return null;
        }
    }

    public String getDay() {
        if (hasDate()) {
            // The "EEE" pattern yields the abbreviated weekday name of the time.
            return RawFmtUtils.simpleDateFormat("EEE").format(getTimeMSecs());
        }
        return null;
    }

    public String getDate() {
        if (hasDate()) {
            return RawFmtUtils.ISO8601_DATEONLY_format(getTimeMSecs());
        }
        return null;
    }

    public long getTimeMSecs() {
        // Vehicle time takes priority over the event; with neither record the time is 0, which
        // sorts first.
        if (vehicle != null) {
            return vehicle.getTime();
        }
        if (mon != null) {
            return mon.getTime();
        }
        return 0;
    }

    public long getTimeInVideo() {
        return this.timeInVideo;
    }

    public void setTimeInVideo(long value) {
        this.timeInVideo = value;
    }

    public String getTime() {
        return RawFmtUtils.ISO8601_TIMEONLY_format(getTimeMSecs());
    }

    /**
     * get channel as int
     */
    public int getChannel() {
        if (vehicle != null) {
            return vehicle.channelID;
        }
        // -1 marks no record and makes getChannelStr return null.
        return mon != null ? mon.channelID : -1;
    }

    /**
     * convert a value to its display string, or null if negative
     */
    private static String getAsString(int value, IntFunction<String> getter) {
        // Negative means no value and gives null; otherwise the looked-up name is used when
        // present, else the number, e.g. 7 with a getter returning null yields "7".
        if (value < 0) {
            return null;
        }
        if (getter == null) {
            return Integer.toString(value);
        }
        final String result = getter.apply(value);
        return result != null ? result : Integer.toString(value);
    }

    public String getChannelStr() {
        return getAsString(getChannel(), getChannelname);
    }

    /**
     * get the vehicle class, or -1
     */
    public int getVehclass() {
        if (vehicle != null) {
            return vehicle.getTCValue();
        }
        return -1;
    }

    public String getVehclassStr() {
        return getAsString(getVehclass(), getClassname);
    }

    public String getComment() {
        // A special class key overrides the monitoring-event text with its emoji.
        if (specialClassKey != null) {
            return specialClassKey.getUnicodeEmoji();
        }
        return mon != null ? mon.text : null;
    }

    public Integer getNaxles() {
        // Returns null rather than a count when there is no vehicle record.
        if (vehicle != null) {
            return this.vehicle.naxles();
        }
        return null;
    }

    public String getPicture() {
        if (this.vehicle == null) {
            return null;
        }
        final VehicleRecText vehRecText = new VehicleRecText();
        return vehRecText.formatVehicleAxleString(this.vehicle);
    }

    public String getGroupString() {
        // Concatenates each axle group's axle count, e.g. groups of 2, 3 and 3 axles give "233";
        // returns null when the vehicle has no group list.
        final StringBuilder result = new StringBuilder();
        if (vehicle.axleGroups == null) {
            return null;
        }
        for (AxleGroupRec grp : vehicle.axleGroups) {
            result.append(grp.naxles());
        }
        return result.toString();
    }

    /**
     * comparison: for sorting in time order
     */
    @Override
    public int compareTo(VehicleRecWrapper other) {
        return Long.compare(getTimeMSecs(), other.getTimeMSecs());
    }

    /**
     * add offset to time of recorded data
     *
     * @param adjustMilliseconds the amount of time to shift the recorded data by
     */
    protected void addOffset(final long adjustMilliseconds) {
        // Shifts the wrapped vehicle record in place, so sorting and highlighting use the shifted
        // time afterwards.
        this.vehicle.addTime(adjustMilliseconds);
    }

    public VehicleRec getObs() {
        return vehicle;
    }

    public void setVehClass(int tc) {
        // Writes the class into the first slot of the vehicle's other-classification type array.
        vehicle.otherClassifications.vclassType[0] = tc;
    }

    public void setVehChannel(int tc) {
        vehicle.channelID = tc;
    }

}
