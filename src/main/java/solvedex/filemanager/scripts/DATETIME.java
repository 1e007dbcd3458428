/*
 * Script function DATETIME that formats the current time, optionally shifted by whole days, with a
 * pattern given as the first argument.
 */
package solvedex.filemanager.scripts;

import solvedex.traffic.formats.RawFmtUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DATETIME extends GCFMScriptedFunction
{

    private final TimeZone tz;

    protected DATETIME(GCFMExecutable executable)
    {
        super("DATETIME", executable);

        // TimeZone.getTimeZone falls back to GMT for an unknown ID; with no TIMEZONE set, a fixed
        // zero-offset zone is used.
        if (executable.timezone != null)
        {
            tz = TimeZone.getTimeZone(executable.timezone);
        }
        else
        {
            tz = new SimpleTimeZone(0, "GMT+00:00");
        }

    }

    @Override
    public String apply(String[] args)
    {
        GregorianCalendar datetime = new GregorianCalendar(tz);

        // adjust days
        if (args.length > 1)
        {
            // The optional second argument is trimmed first, so " -2" moves the calendar back two
            // days, rolling month and year as needed; a non-integer throws NumberFormatException.
            int offset_days = Integer.parseInt(args[1].trim());
            datetime.add(Calendar.DATE, offset_days);
        }

        // args[0] is the required pattern; an empty args array fails here with
        // ArrayIndexOutOfBoundsException.
        SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat(args[0]);
        return sdf.format(datetime.getTimeInMillis());
    }

}
