/*
 * Turns one row of per-vehicle fields into a VehicleRec on the header. It finds or creates the
 * station channel for the row's origin, destination and lane, and the record carries that
 * channel's ID. `getTime` builds the timestamp from separate text date parts and is also used by
 * the turning-movement converter.
 */
package solvedex.gcconvert;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TabularVehicleConverter {

    public VehicleRec convert(String[] fields, RawTrafficDataHeader header) {
        // Fields 0–6 are year, month, day, hour, minute, second and millisecond.
        long timeUTCNotAccountedFor = getTime(fields[0], fields[1], fields[2],fields[3], fields[4], fields[5], fields[6]);
        //TODO MOBILE DEBUG TIME -- local!

        ChannelDirEnum dirFrom = null;
        try {
            // The origin direction (field 7) is optional. If it is missing or invalid, the
            // opposite of the destination is used.
            dirFrom = ChannelDirEnum.fromCode(Integer.parseInt(fields[7]));
        } catch (Exception ex) {

        }

        // The destination direction (field 8) is required. A non-numeric value throws here.
        ChannelDirEnum dirTo = ChannelDirEnum.fromCode(Integer.parseInt(fields[8]));
        if (dirFrom==null) {
            dirFrom = dirTo.getOppositeDir(); //for speed line we don't have an FDIR
        }

        ChannelLaneData toLane=null;
        try {
            // An unreadable lane (field 9) falls back to the undefined lane, and an unreadable
            // class (field 10) stays -1.
            toLane = ChannelLaneData.fromCode(Integer.parseInt(fields[9]));
        } catch (Exception ex) {
            toLane = ChannelLaneData.undefined;
        }

        int vclass=-1;
        try {
            vclass=Integer.parseInt(fields[10]);
        }catch (Exception ex) {

        }

        ChannelData ch = header.S.getChannel( dirFrom, dirTo, toLane);
        if (ch==null) {
            // A new channel gets the current channel count plus one as its ID.
            ch= header.S.addChannel(header.S.getNumberOfChannels()+1, dirTo.getCode(), toLane.getCode());
            ch.from.setDir(dirFrom);
        }
        VehicleRec result = header.VV.create(ch.getChannelID(), timeUTCNotAccountedFor);

        result.otherClassifications.vclassType[0]=vclass;

        return result;

    }

    /**
     * like new GregorianCalendar() but aware of the server timezone
     * @param year
     * @param monthJanEq1
     * @param date
     * @param hour
     * @param minute
     * @param second
     * @param msec
     * @return time in milliseconds
     */
    protected static long getTime(String year, String monthJanEq1, String date, String hour, String minute, String second, String msec) {
        // A null part takes a default: year 0, January, day 1, hour 0. A null minute, second or
        // millisecond is left as the calendar helper set it.
        int yr= (year!=null) ? Integer.parseInt(year) : 0;
        // Converts the 1-based month to Calendar's 0-based month, so "3" becomes 2 (March).
        int mon= (monthJanEq1!=null) ? Integer.parseInt(monthJanEq1)-1 : 0;
        int day= (date!=null) ? Integer.parseInt(date) : 1;
        int hr= (hour!=null) ? Integer.parseInt(hour) : 0;

        GregorianCalendar gc= RawFmtUtils.newGregorianCalendar(yr, mon, day, hr);
        if (minute!=null) {
            gc.set(Calendar.MINUTE, Integer.parseInt(minute));
        }
        if (second!=null) {
            gc.set(Calendar.SECOND, Integer.parseInt(second));
        }
        if (msec!=null) {
            gc.set(Calendar.MILLISECOND, Integer.parseInt(msec));
        }

        return gc.getTimeInMillis();
    }

}
