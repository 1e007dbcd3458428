package solvedex.gcfreader.exports.svg;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.exports.multi.SVGWriterHelper;
import solvedex.traffic.formats.RawTrafficData;

import java.io.File;
import java.util.List;

/**
 * Renders <i>file data slice</i> as SVGs and an HTML listing of its hours within a single page view. 
 * A long name is Temporo-GraphicalData Frame View, since what it does is take
 * a slice/frame of temporal data that it loads from out of a raw traffic data file. 
 * 
 */
public class SVGTemporoGraphicalView {
    final public TemporoGraphicalContext context;    
    protected SVGTemporoGraphicalTimes renderTimes;
   
    public SVGTemporoGraphicalView(RawTrafficData trafficdata) {
        // Observations are sorted before indexing so each hour period holds its vehicles in time
        // order.
        trafficdata.sortObservations();
        
        this.context = new TemporoGraphicalContext(trafficdata);
        
        // The roadway image always spans one hour; zoom only changes the pixels per minute.
        this.context.setRoadwayTimespanMinutes(60);
        this.context.setRoadwayPixelsPerMinute(100);
        this.renderTimes = new SVGTemporoGraphicalTimes(this.context);
    }

    public int getNumberOfRoadwayHours() {
        return context.fileHourIndex.size();
    }
    
    public SVGWriterHelper renderDates() {
        SVGWriterHelper svg = new SVGWriterHelper();
        return svg;
    }
    
    public SVGTemporoGraphicalTimes renderTimes() {
        return this.renderTimes;
    }

    public SVGTemporoGraphicalRoadway renderRoadway() {
        return new SVGTemporoGraphicalRoadway(this.context);
    }

    /**
     * Renders a temporal graphic for the file's observations on a roadway for timespans. 
     * Writes an html index with a table of the file's hours, and one svg per hour and zoom level. 
     * The html table cell count is a link that loads the roadway vehicle hour file. 
     * 
     * @throws Exception 
     */
    public static File print(File templateFile, File inFile, File outDir) throws Exception {
        RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(inFile, true);
        SVGTemporoGraphicalView view = new SVGTemporoGraphicalView(data);
        return view.doPrint(templateFile, outDir);
    }
    
    public File doPrint(File templateFile, File outDir) throws Exception {
        // Old svg files are removed first so hours from a previous export do not remain beside the
        // new ones.
        outDir.mkdirs();
        
        for (File f : outDir.listFiles()) {
            if (f.getName().endsWith(".svg")) {
                f.delete();
            }
        }
        
        List<String> templateLines = CopyUtils.loadStrings(templateFile);
        File indexOut = new File(outDir, "index.html"); 
        this.renderTimes().print(templateLines, indexOut);
        
        // Arguments are index, boxes, inner rows, pixels per minute, minutes per major tick,
        // seconds per minor tick and line width; a minor tick value of 0 means no seconds ticks.
        ZoomLevelInfo[] zoomScales = { 
                new ZoomLevelInfo(0, false, 1, 15, 5, 0, 1.0), 
                // closer zoom levels draw vehicles as boxes and add seconds tick marks. 
                new ZoomLevelInfo(1, true,  1,  80, 1, 20, 1.0), 
                new ZoomLevelInfo(2, true,  1, 300, 1, 10, 1.0), 
                new ZoomLevelInfo(3, true,  1, 800, 1, 5, 1.0), 
                };
        SVGTemporoGraphicalRoadway rwview = this.renderRoadway();
        for (int roadwayHourIndex = 0; roadwayHourIndex < this.getNumberOfRoadwayHours(); roadwayHourIndex++) {
             for (ZoomLevelInfo zoomInfo : zoomScales) {
                 // The scale must be set before rendering because get reads it through the shared
                 // context.
                 this.context.setRoadwayPixelsPerMinute(zoomInfo.zoomScale);
                 SVGWriterHelper svg = rwview.get(roadwayHourIndex, zoomInfo);
                 // Reads the hour that get has just selected, so this call must stay after get.
                 String svgname = this.renderTimes.svgFilename.apply(this.context.getRoadwayCurrentHour(), zoomInfo.index);
                 File svgOutFile = new File(outDir, svgname);
                 svg.print(svgOutFile);
            }
        }
        return indexOut;
    }

    static class ZoomLevelInfo extends SVGTemporoGraphicalRoadway.RoadwayVehicleDisplayInfo {
        final int index;
        final int zoomScale;

        ZoomLevelInfo(int i, boolean borl,  int nir, int zs,  int mi, int se, double lw) {
            index = i;
            zoomScale = zs;
            boxesOrLines = borl;
            numberOfInnerRows = nir;
            minutesPerMajorTickMark = mi;
            secondsPerMinorTickMark = se;
            VehicleLineWidth = lw;
        }

    }


    
    
}
