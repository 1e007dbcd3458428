/*
 * Produces the HTML index page showing which day-hours of the file hold vehicles. print reads
 * template lines, lets each STGHTMLTemplateElementsEnum constant replace its tag, and writes the
 * result; the table tag calls addTable, and the script tag uses the image size and the file-name
 * formatter held here. Sizes come from the shared TemporoGraphicalContext, so they reflect
 * whatever scale is set when print runs.
 */
package solvedex.gcfreader.exports.svg;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.HTMLTablePrinter;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.VehicleRecFileIndex;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Renders what day/hours there are on the current <i>file data slice</i> as a html table. 
 */
public class SVGTemporoGraphicalTimes {
    protected final TemporoGraphicalContext ctx;
    protected final SVGFileName svgFilename = new SVGFileName();
    
    /**
     * Hour span divided by milliseconds per pixel, truncated: 3,600,000 / 600 gives 6000 pixels at
     * 100 pixels per minute.
     */
    protected int getImgWidthPx() {
        return (int) (ctx.roadwayTimespanMSecs / ctx.roadwayMSecsPerPixel);
    }
    /**
     * One band per channel, e.g. 3 channels at 120 pixels give 360.
     */
    protected int getImgHeightPx() {
        return (int) (ctx.roadwayPixelsPerChannel * ctx.header.S.getNumberOfChannels());        
    }

    public SVGTemporoGraphicalTimes(TemporoGraphicalContext context) {
        this.ctx = context;
    }
    
    /**
     * Returns the ID of the first hour cell that has a period, or null when no cell has one or no
     * body is written.
     */
    protected String addTable(StringBuilder sbtable) {
        HTMLTablePrinter outtable = HTMLTablePrinter.newTable(sbtable, "tbIndex", null, null);

        //html table header. 
        HTMLTablePrinter.HTMLRowPrinter header = outtable.startHeader(null, null).startRow(null,null);
        header.addTH("Date");
        for (int h = 0; h < 24; h++) {
            header.addTH(Integer.toString(h));
        }
        header.close();
        
        //html table body.
        String result = null;
        // Without a complete date range, or with 90 or more days, only the header row is written.
        if (ctx.header.S.SR.isCompletelySet()) { // need a date range.. 
            final long durationDays = ctx.header.S.SR.getDurationDays();
            if (durationDays < 90) { // no table body for long date ranges. 
                GregorianCalendar date = RawFmtUtils.trimDay(ctx.header.S.SR.getStartTime());
                for (long d = 0; d < durationDays; d++) {
                    String TRdateID = "tr-" + RawFmtUtils.ISO8601_DATEONLY_format(date.getTimeInMillis());
                    HTMLTablePrinter.HTMLRowPrinter trDay = outtable.startRow(TRdateID, null);
                    trDay.addTH(RawFmtUtils.ISO8601_DATEONLY_format(date.getTimeInMillis()));
                    // The hour cursor is a copy, so stepping through the hours leaves date
                    // unchanged for the date.add that moves to the next row.
                    GregorianCalendar gchour = (GregorianCalendar) date.clone();
                    for (int h = 0; h < 24; h++) {
                        VehicleRecFileIndex.VehicleRecFilePeriod p = ctx.fileHourIndex.getPeriodForTime(gchour.getTimeInMillis());
                        if (p != null) {
                            // Cells with data show the vehicle count and call clickedHour when
                            // clicked; the ID pairs the day with the hour from toDateAndHour.
                            String TDtimeID = "td-" + SVGFileName.toDateAndHour(date.getTimeInMillis(), h);
                            // render a link to the "ROADWAY IMAGE FILE FOR TIME(H)" 
                            trDay.addTD(TDtimeID, null, p.getNumberOfVehicles(), "clickedHour(this)");
                            if (result==null) 
                                result = TDtimeID; // if you want an initial viewed hour, use the first. 
                        } else {
                            trDay.addTD(); // just print a cell in the grid. 
                        }
                        gchour.add(Calendar.HOUR_OF_DAY, 1);
                    }
                    trDay.close();
                    date.add(Calendar.DATE, 1);
                }
            }
        }
        outtable.close();
        return result;
    }

    /**
     * Each line runs through every template constant in declaration order and is appended with no
     * separator added; the whole page is then written to roadwayTimes.
     */
    public void print(List<String> templateLines, File roadwayTimes) throws Exception {
        StringBuilder sbtable = new StringBuilder();
        for (String line : templateLines) {
            for (STGHTMLTemplateElementsEnum e : STGHTMLTemplateElementsEnum.values()) {
                line = e.replaceLine(this, line);
            }
            sbtable.append(line);
        }
        CopyUtils.copyStringToFile(sbtable.toString(), roadwayTimes);
    }
}
