/*
 * Renders a cluster's A-by-B timing matrix as an HTML table, with one row per A entry and one
 * column per B entry. Each static helper creates a private instance whose constructor writes the
 * header, the rows and the closing tag in order into one builder, then returns its text. Each cell
 * holds the matrix time, or a speed derived from that time and a sensor distance in millimetres.
 */
package com.wellalin.trafficsensors2.io;

import com.wellalin.trafficsensors2.DetectionCluster;

public class DetectionClusterMatchMatrixTablePrinter {
    private final StringBuilder s = new StringBuilder();
    private DetectionClusterMatchMatrixTablePrinter(PrintWhatMatrixValueEnum v, DetectionCluster t, double distanceMM) {
        start(t);
        appendRows(v,t,distanceMM);
        close();
    }
    
    public String toString() {
        return s.toString();
    }
    private void start(DetectionCluster t) {
        s.append("<table class=\"matrix\"><thead>");
        s.append("<tr>");
        // Top header row, B1, ..., Bn
        s.append("<th></th>");
        // The column count comes from row 0, so the matrix needs at least one row, and every row
        // is read to that same length.
        for(int b=0; b < t.AxB_times[0].length; b++) {
            s.append("<th>");
            s.append("B");
            s.append(b+1);
            s.append("</th>");
        }
        s.append("</tr>");
        s.append("</thead>");
    }
    
    public void close() {
        s.append("</table>");
    }
    
    public static String toSpeedKph(DetectionCluster t, double distanceMM) {
        return toString(t,distanceMM,PrintWhatMatrixValueEnum.kph);
    }
    public static String toSpeedMph(DetectionCluster t, double distanceMM) {
        return toString(t,distanceMM,PrintWhatMatrixValueEnum.mph);
    }
    public static String toTimes(DetectionCluster t) {
        // Distance is ignored when printing raw times.
        return toString(t,0,PrintWhatMatrixValueEnum.time);
    }
    
    public static String toString(DetectionCluster t, double distanceMM, PrintWhatMatrixValueEnum e) {
        return new DetectionClusterMatchMatrixTablePrinter(e,t,distanceMM).toString();
    }
    
    public void appendRows(PrintWhatMatrixValueEnum v, DetectionCluster t, double distanceMM) {
        for(int a=0; a < t.AxB_times.length; a++) {
            s.append("<tr>");
            // Left side header, A1, ..., An
            s.append("<th>");
            s.append("A");
            s.append(a+1);
            s.append("</th>");
            // Data relating A to B values
            for(int b=0; b < t.AxB_times[0].length; b++) {
                s.append("<td>");
                s.append(v.toValue(t.AxB_times[a][b],distanceMM));
                s.append("</td>");
            }
            s.append("</tr>");
        }
    }
    
    public enum PrintWhatMatrixValueEnum {
        time {
            @Override
            public long toValue(long timeMSecs, double distanceMM) {
                return timeMSecs;
            }
        },
        kph {
            @Override
            public long toValue(long timeMSecs, double distanceMM) {
                // A zero time gives 0 rather than dividing by zero.
                if(timeMSecs == 0)
                    return 0;
                // Millimetres per millisecond equal metres per second, so 3.6 times that is km/h;
                // 1000 mm over 50 ms gives 72.
                return (long) Math.rint( 3.6 * distanceMM / timeMSecs );
            }
        },
        mph {
            @Override
            public long toValue(long timeMSecs, double distanceMM) {
                if(timeMSecs == 0)
                    return 0;
                double kph = 3.6 * distanceMM / timeMSecs;
                // The same 72 km/h becomes 44.74 mph and rounds to 45.
                return (long) Math.rint( kph / 1.60934 );
            }
        };

        public abstract long toValue(long timeMSecs, double distanceMM);
    };
    
}
