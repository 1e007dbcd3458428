/*
 * Builds hour-level names from millisecond timestamps: SVG file names that join a zoom index to
 * the hour, and date-and-hour strings used for table cell IDs.
 */
package solvedex.gcfreader.exports.svg;

import solvedex.domod.PadZeroOperator;
import solvedex.traffic.formats.RawFmtUtils;

import java.text.SimpleDateFormat;
import java.util.function.BiFunction;

public class SVGFileName implements BiFunction<Long, Integer, String> {
    final SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat("yyyy-MM-dd_HH");
    /**
     * Turns hour and zoom into a file name.
     */
    @Override
    public String apply(Long hourOfDay, Integer zoom) {
        // hourOfDay is a millisecond time, not an hour number; zoom 3 gives a name starting "3_",
        // then the yyyy-MM-dd_HH hour and ".svg".
        String svgname = ""+zoom+"_"+toDatetime(hourOfDay);
        return svgname + ".svg";
    }
    public String toDatetime(long value) {
        return sdf.format(value);
    }
    public static String toDateAndHour(long date, int hour) {
        return RawFmtUtils.ISO8601_DATEONLY_format(date) + "_" + PadZeroOperator.twodigits.apply(hour);
    }
}
