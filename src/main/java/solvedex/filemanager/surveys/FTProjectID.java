/*
 * Holds a project ID as an eight-digit yyyyMMdd string together with its parsed millisecond time.
 * Both keep their defaults until setFromDate gets a year of 1000 or more.
 */
package solvedex.filemanager.surveys;

import solvedex.traffic.formats.RawFmtUtils;

/**
 * Project ID in the form yyyyMMdd.
 */
public class FTProjectID {

    private String id = "00000000";
    private long time;

    /**
     * Default to unknown
     */
    FTProjectID() {
    }

    /**
     * Set by date
     */
    FTProjectID( int year, int monthJanEq0, int day ) throws Exception {
        setFromDate(year,monthJanEq0,day);
    }

    public void setFromDate( int year, int monthJanEq0, int day ) throws Exception {
        if (year<1000)  // test for bad year
            return;
        StringBuilder date = new StringBuilder();
        date.append(year);
        // The month is zero-based, so it is incremented before padding: 0 becomes 01 and 9 becomes
        // 10. A day of 5 is padded to 05 the same way.
        if (++monthJanEq0<10)
            date.append('0');
        date.append(monthJanEq0);
        if (day<10)
            date.append('0');
        date.append(day);
        id = date.toString();
        time = RawFmtUtils.simpleDateFormat("yyyyMMdd").parse(id).getTime();
    }

    public long toGCID() {  // convert to GCID
        return Long.parseLong(id.toString());
    }

    public long getTime() { return time; }

    @Override
    public String toString() { return id; }

    /**
     * Both bounds are exclusive, so the bound values themselves are not valid.
     */
    public static boolean isValid( long projectID ) { return projectID>20000101L && projectID<25000101L; }
}
