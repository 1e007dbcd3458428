/*
 * Draws one hour of vehicle observations as an SVG strip: one horizontal band per channel, minute
 * and optional second tick marks, and a mark for each vehicle placed by its time offset from the
 * start of the hour. The constructor fixes each channel's band index from the header's channel
 * order; get then selects an hour on the shared TemporoGraphicalContext, draws the bands and
 * ticks, and draws each vehicle of that hour. Horizontal scale, band height and vehicle styles all
 * come from the context, so callers change the zoom there before calling get.
 */
package solvedex.gcfreader.exports.svg;

import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.gcfreader.exports.multi.SVGWriterHelper;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.StationLabels;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecFileIndex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.w3c.svg.SVGObject;
import org.w3c.svg.SVGRectangle;

/**
 * Represents ONE HOUR ROW of roadway (a SVG image). Not the one page roadway, nor the 
 * multi hour roadway. 
 */
public class SVGTemporoGraphicalRoadway {
    final private TemporoGraphicalContext context;
    /**
     * Maps channel ID to its band; the band's index times roadwayPixelsPerChannel gives its top y.
     */
    private Map<Integer,ChannelPositionInfo> verticalChannelPosition = new HashMap<>();
    
    /**
     * Init the vertical channel positions with the generated header.
     */
    public SVGTemporoGraphicalRoadway(TemporoGraphicalContext ctx) {
        this.context = ctx;
        int index = 0;
        for (ChannelData cd  : this.context.header.S.getAllChannels()) {
            verticalChannelPosition.put(cd.getChannelID(), new ChannelPositionInfo(cd, index) );
            index++;
        }
    }
    
    /**
     * Moves the context's current hour as a side effect, so getRoadwayCurrentHour afterwards
     * returns this hour's time; the viewBox width is the hour span in pixels at the context's
     * current scale.
     */
    public SVGWriterHelper get(int roadwayHourIndex, RoadwayVehicleDisplayInfo info) {
        SVGWriterHelper svg = new SVGWriterHelper();
        svg.getViewBox().width = this.context.getRoadwayWidthPixels();
        renderRoadwayChannels(svg, info);
        VehicleRecFileIndex.VehicleRecFilePeriod roadwayCurrentHour = this.context.setRoadwayCurrentHour(roadwayHourIndex);
        for (int i = 0; i < roadwayCurrentHour.getNumberOfVehicles(); i++) {
            VehicleRec vr = roadwayCurrentHour.get(i);
            renderRoadwayVehicle(svg, vr, this.context.roadwayCurrentOriginTime(), info);
        }
        return svg;
    }
    
    static class ChannelDataStr implements Function<ChannelData,String> {
        @Override
        public String apply(ChannelData ch) {
            // Channels with a to-direction use their own toString; otherwise the description label
            // is shown, falling back to "Ch" and the channel ID.
            if (ch.getToDirID() != -1) {
                return ch.toString();
            }
            StationLabels.LabelSetForElement lb = ch.getLabels();
            String result = null;
            if (lb!=null) {
                result = lb.get(StationLabelElementField.description);
            }
            return result != null ? result : "Ch "+ch.getChannelID();
        }
    }
    
    private void renderRoadwayChannels(SVGWriterHelper svg,
            RoadwayVehicleDisplayInfo info) {
        // minY and maxY collect the overall top and bottom of all bands so that the tick lines
        // span every channel.
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        ChannelDataStr label = new ChannelDataStr();
        for (ChannelData cd : this.context.header.S.getAllChannels()) {
            // E.g. the channel at index 2 with 120-pixel bands has its top at 240 and its bottom
            // at 360.
            double channelYPixel_Top = getLanePositionTop(cd.getChannelID());
            double channelYPixel_Bot = channelYPixel_Top + this.context.roadwayPixelsPerChannel;
            if (channelYPixel_Bot > maxY) {
                maxY = channelYPixel_Bot;
            }
            if (channelYPixel_Top < minY) {
                minY = channelYPixel_Top;
            }
            svg.addLine(0, channelYPixel_Top, 
                    this.context.getXPixelsForTime(this.context.roadwayTimespanMSecs), channelYPixel_Top, 2, "black");
            svg.addLine(0, channelYPixel_Bot, 
                    this.context.getXPixelsForTime(this.context.roadwayTimespanMSecs), channelYPixel_Bot, 2, "black");
            svg.addText(label.apply(cd), 
                    2, 15+channelYPixel_Top, "16px", "blue", 1);
        }
        // Major ticks run from minute 0 to 60 inclusive; minutesPerMajorTickMark must be positive
        // or the loop never ends. Tick lines stop 20 pixels above the bottom so the labels at maxY
        // - 6 fit beneath them.
        for (int m = 0; m <= 60; m += info.minutesPerMajorTickMark) {
            double x = this.context.getXPixelsForTime(m * 60000);
            svg.addLine(x,minY, x,maxY - 20, 1, "#606060");
            svg.addText(Integer.toString(m), x - 6,maxY - 6, "12px", "#404040", 1);
            // Minute 60 gets no second ticks, since they would fall past the hour. With 20 seconds
            // per tick and 80 pixels per minute (750 ms per pixel), minute 1 gets ticks at
            // 80000/750 ≈ 106.7 and 100000/750 ≈ 133.3 pixels.
            if ((info.secondsPerMinorTickMark > 0) && (m < 60)) {
                for (int s = info.secondsPerMinorTickMark; s < 60; s += info.secondsPerMinorTickMark) { // one minute is (exclusive) the last second. 
                    x = this.context.getXPixelsForTime(m * 60000 + s * 1000);
                    svg.addLine(x,minY, x,maxY - 20, 1, "#B0B0B0");
                    svg.addText(m+":"+Integer.toString(s), x - 8,maxY - 6, "9px", "#606060", 0.5f);
                }
            }
        }
    }
  
    private double getLanePositionTop(int channelID) {
        ChannelPositionInfo heightPosition = verticalChannelPosition.get(channelID);
        return getLanePositionTop(heightPosition);
    }
    private double getLanePositionTop(ChannelPositionInfo heightPosition) {
        return this.context.roadwayPixelsPerChannel * heightPosition.index;
    }

    /**
     * Chooses the style for each vehicle: matches get the context's roadwayTruck format, all
     * others get roadwayVehicle.
     */
    private final Predicate<VehicleRec> isTruck = new VehicleFilterFactory.DetectTruckFromWbaseOrNaxles(4,3);
    
    private void renderRoadwayVehicle(SVGWriterHelper svg, VehicleRec veh, long startMSecs, 
            RoadwayVehicleDisplayInfo info) {
        // The wheelbase field serves as the drawn length; a value of zero or less makes the
        // vehicle a line instead of a box.
        double lengthOfVehicleM = VehicleFieldsEnum.wbase.getNumber(veh).doubleValue();
        ChannelPositionInfo channelPosition = verticalChannelPosition.get(veh.channelID);
        TemporoGraphicalContext.RoadwayVehicleFormat vehFormat = isTruck.test(veh) ? this.context.roadwayTruck : this.context.roadwayVehicle;
        // successive vehicles of a channel cycle through its inner rows, centred on the channel.
        double heightStartPosition = getLanePositionTop(channelPosition);
        // The offset centres the rows on the band's middle: with 3 rows of 12 pixels, rows 0, 1
        // and 2 sit at -18, -6 and +6; with one row every vehicle sits 6 pixels above the middle,
        // e.g. at top + 54 for a 120-pixel band.
        double innerRowOffset = (channelPosition.getInnerRow(info.numberOfInnerRows))
                * this.context.roadwayInnerRowHeight - (info.numberOfInnerRows * this.context.roadwayInnerRowHeight / 2.0);
        double topY = heightStartPosition 
            + this.context.roadwayPixelsPerChannel / 2.0
            + innerRowOffset;
        // x is measured from the context's origin time (hour start plus roadwayCurrentMinute), so
        // a vehicle 30 minutes in at 100 pixels per minute lands at x = 3000.
        long timeFromStart = veh.getTime() - startMSecs;
        double x1 = this.context.getXPixelsForTime(timeFromStart);
        SVGObject obj = null;
        if (!(info.boxesOrLines && (lengthOfVehicleM > 0))) {
            // Lines span four format heights centred on topY, e.g. 48 pixels for a car format of
            // height 12.
            obj = svg.addLine(x1, topY - 2*vehFormat.Height, 
                    x1, topY + 2*vehFormat.Height, info.VehicleLineWidth, vehFormat.BoxLineColor);
                    
        } else {
            // Box width is metres times LengthScale, e.g. a 5 m wheelbase at 1.2 gives 6 pixels;
            // the box extends down from topY by the format height.
            double lengthOfVehiclePx = lengthOfVehicleM * vehFormat.LengthScale;
            SVGRectangle rect = svg.addRectangle(x1, topY, 
                    lengthOfVehiclePx, vehFormat.Height, 
                    info.VehicleLineWidth, vehFormat.BoxLineColor);
            rect.fill_opacity = 0.3;
            rect.fill = vehFormat.FillColor;
            // Clicking a box calls clickedVehicle in the parent window with the element, whose ID
            // (set below) identifies the vehicle.
            rect.onclick = "window.parent.clickedVehicle(this)";
            obj = rect;
        }
        // The ID joins channel and millisecond time, e.g. channel 2 gives "2_" plus the time, so
        // two vehicles on one channel at the same millisecond get the same ID.
        obj.ID = veh.channelID + "_" + Long.toString(veh.getTime()); 
        // Counting after drawing makes the next vehicle on this channel use the next inner row.
        channelPosition.renderedVehiclesInCurrentHour++;
    }
    
    /**
     * Per-channel placement state: a fixed band index and a running count of the vehicles this
     * roadway instance has drawn on the channel.
     */
    static class ChannelPositionInfo {
        public final ChannelData channel;
        public final int index;
        private int renderedVehiclesInCurrentHour;
        
        public ChannelPositionInfo(ChannelData ch, int ind) {
            this.channel = ch;
            this.index = ind;
        }

        /**
         * Cycles 0, 1, ..., inner_rows - 1 as vehicles are drawn; inner_rows must be non-zero.
         */
        public int getInnerRow(int inner_rows) {
            return renderedVehiclesInCurrentHour % inner_rows;
        }
    }
    
    /**
     * Per-render display options, filled in by the zoom levels in SVGTemporoGraphicalView.
     */
    public static class RoadwayVehicleDisplayInfo {
        /**
         * When true, vehicles with a positive wheelbase are drawn as boxes; otherwise every
         * vehicle is a vertical line.
         */
        boolean boxesOrLines = true;
        
        /** how many inner rows (lanes) the vehicles of a channel are spread across. 
         */
        int numberOfInnerRows; 
        int minutesPerMajorTickMark;
        int secondsPerMinorTickMark;
        double VehicleLineWidth;
    }
    
    
}
