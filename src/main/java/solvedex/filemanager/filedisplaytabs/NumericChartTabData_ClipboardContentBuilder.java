/*
 * Each constant fills a ClipboardContent from a chart tab through copy. copy_chart gathers caption
 * text and passes the chart to a snapshot camera, while copy_table reads the report data directly
 * and never touches the chart.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.domod.GCNumberFormatter;
import solvedex.filemanager.ChartSnapshotCamera;
import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.Nullifier;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.ArrayList;

import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

/**
 * Behaviour to support Chart Copy to Clipboard.
 * copy_chart puts a snapshot image of the chart, annotated with text identifying
 * the station and the report, on the clipboard.
 * copy_table puts the chart data on the clipboard as tab-delimited text.
 */
public enum NumericChartTabData_ClipboardContentBuilder {
  
     copy_chart {
     // Collects the station ID, the region and path names, and then the description, one per line.
     // Returns null when there is no header or no line was found, so the camera gets no left text.
     private String toLeftString(RawTrafficDataFilename rawFileName, RawTrafficDataHeader header ) {
         if ( header == null ) return null;
         ArrayList<String> labels = new ArrayList<>();

        // The station ID is used only when both the file name and its ID are present; otherwise it
        // is skipped.
        if (rawFileName != null) {
            if (rawFileName.getStationID() != null) {
                labels.add("Station: " + rawFileName.getStationID());
            }
        }    
        
        String region = Nullifier.nullify(header.S.SL.getStationLabel(StationLabelElementField.regionname));
        if (region != null) {
            labels.add(region);
        }
        String road = Nullifier.nullify(header.S.SL.getStationLabel(StationLabelElementField.pathname));
        if (road != null) {
            labels.add(road);
        }
  
        StringBuilder bottomLine = new StringBuilder();
                
        String desc = header.S.SL.getStationLabel(StationLabelElementField.description);
        if (desc != null) {
            if (bottomLine.length() > 0) {
                bottomLine.append(" - ");
            }
            bottomLine.append(desc);
        }
        
        if (bottomLine.length() > 0) {
            labels.add(bottomLine.toString());
        }
        
        if ( labels.size() == 0 ) return null;
        return toLines(labels);
    }
    
     private String toRightString(NumericChartTabData tab ) {
         ArrayList<String> lines = new ArrayList<>();
         lines.add(tab.getReportID().getTitle());
         lines.add(tab.rawFileName.toString());
         return toLines(lines);
     }
     
    // Puts newlines only between entries, so a single entry has no trailing line break.
    private String toLines(Iterable<String> labels) {
        StringBuilder result = new StringBuilder();                
        for (String s : labels) {
            if (result.length() > 0) {
                result.append('\n');
            }
            result.append(s);
        }
        return result.toString();
    }
    
    
    
        @Override
        public void copy(NumericChartTabData source, ClipboardContent destination) {
            ChartSnapshotCamera camera = new ChartSnapshotCamera();
            camera.addTextLeft = this.toLeftString(source.rawFileName, source.getRawTrafficDataHeader());
            camera.addTextRight = this.toRightString(source);
            Image img = camera.apply(source.getChart());
            // A null image means the snapshot failed, so a text message is placed instead and the
            // clipboard still receives content.
            if (img != null) {
                destination.putImage(img);
            } else {
                destination.putString("Chart " + source.getKey() + " could not be copied!");
            }
        }
        
},

     copy_table {
    // Writes a header row of the x title and the series titles, then one row per x interval. Every
    // cell, including the last in a row, is followed by DELIM, so with one series titled Count
    // under an x title of Time the header reads Time, tab, Count, tab, newline.
    private String toDelimitedString(NumericReportData data, final char DELIM) {
        StringBuilder clipboardString = new StringBuilder();

        clipboardString.append(data.X.getTitle());
        clipboardString.append(DELIM);
        for (int seriesID = 0; seriesID < data.numberOfSeries(); seriesID++) {
            clipboardString.append(data.getSeries(seriesID).getTitle());
            clipboardString.append(DELIM);
        }
        clipboardString.append('\n');

        for (int xIntervalID = 0; xIntervalID < data.X.numberOfIntervals(); xIntervalID++) {
            clipboardString.append(data.X.get(xIntervalID).toString());
            clipboardString.append(DELIM);
            for (int seriesID = 0; seriesID < data.numberOfSeries(); seriesID++) {
                Number n = data.getSeries(seriesID).getValue(xIntervalID);
                String str = GCNumberFormatter.toString(n);

                // A value that the formatter turns into null leaves an empty cell, which keeps the
                // columns aligned.
                if (str != null) {
                    clipboardString.append(str);
                }
                clipboardString.append(DELIM);
            }
            clipboardString.append('\n');
        }
        return clipboardString.toString();
    }

    // Uses the full report data rather than the chart, so every interval and every series are
    // copied, including series left out of the chart and points cut by the limit.
    @Override
    public void copy(NumericChartTabData source, ClipboardContent destination) {
        // export as a 2D array of formatted, stringified values.
        final char TAB = '\t';

        String clipboardString = toDelimitedString(source.data, TAB);
        destination.putString(clipboardString);
    }

        };
     
    /**
     * Fills destination in place; the caller owns it and puts it on the clipboard.
     */
    public abstract void copy(NumericChartTabData source, ClipboardContent destination);
    
}
