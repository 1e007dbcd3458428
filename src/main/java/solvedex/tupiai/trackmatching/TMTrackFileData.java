/*
 * Holds one track as an ID and an ordered list of points, each with a frame ID, x/y position,
 * optional direction and speed of rotation, and a latitude/longitude. Points can be read from a
 * row-oriented CSV file, where each line holds one field and each comma column after the label is
 * one point, or from a JSON array of track objects. The writer returned by openCSVInput collects
 * points through push and writes the same seven-line layout with store, so its output can be read
 * back by set. Loading appends to items and never clears it, and loadCSV leaves ID unset.
 */
package solvedex.tupiai.trackmatching;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.JSONUtils;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.XYPoint;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TMTrackFileData implements Iterable<TMTrackFileData.TMTrackFileDataItem> {
    
    public String ID;
    /**
     * Points keep the order of the input columns or JSON array, which is also the order of
     * iteration.
     */
    public final List<TMTrackFileDataItem> items = new ArrayList<>();
    
    @Override
    public Iterator<TMTrackFileDataItem> iterator() {
        return items.iterator();
    }
    
    @Override
    public String toString() {
        return ID + " [" + items.size() + "]";
    }
    
    public static class TMTrackFileDataItem extends XYPoint {
        public long frameID;
        /**
         * Left null when the input cell or key is empty, missing or not a number.
         */
        public Double direction, speedrotation;
        public final LatLongCoordinate coordinate = new LatLongCoordinate();
    }
    
    public void set(List<String> lines) {
        final String[] frames = RawFmtUtils.split(lines.get(0), ',');
        final String[] x = RawFmtUtils.split(lines.get(1), ',');
        final String[] y = RawFmtUtils.split(lines.get(2), ',');
        final String[] direction = RawFmtUtils.split(lines.get(3), ',');
        final String[] speedrotation = RawFmtUtils.split(lines.get(4), ',');
        
        String[] latitude = null;
        try {
            latitude = RawFmtUtils.split(lines.get(5), ',');
        } catch (Exception e) {}
        
        String[] longitude = null;
        try {
            longitude = RawFmtUtils.split(lines.get(6), ',');
        } catch (Exception e) {}
        
        // Index 0 is the row label written by TMTrackFileCSVInput, so the point count is
        // frames.length minus one; a frames line "frames,10,11" gives two points.
        for (int i = 1; i < frames.length; i++) {
            final TMTrackFileDataItem item = new TMTrackFileDataItem();
            item.frameID = Long.parseLong(frames[i]);
            // Frame, x and y have no catch, so a bad or missing cell in these rows stops the whole
            // load.
            item.x = Double.parseDouble(x[i]);
            item.y = Double.parseDouble(y[i]);
            try {
                // An empty direction cell, which push writes for a null value, fails to parse and
                // leaves direction null.
                item.direction = Double.parseDouble(direction[i]);
            } catch (Exception e) {}
            try {
                item.speedrotation = Double.parseDouble(speedrotation[i]);
            } catch (Exception e) {}
            try {
                item.coordinate.setLatLng(Double.parseDouble(latitude[i]), Double.parseDouble(longitude[i]));
            } catch (Exception e) {}
            
            items.add(item);
        }
    }
    
    public void loadCSV(File file) throws IOException {
        final List<String> lines = CopyUtils.loadStrings(file);
        set(lines);
    }
    
    public static List<TMTrackFileData> loadJSON(File file) throws Exception {
        final List<TMTrackFileData> result = new ArrayList<>();
        // Each element of the top-level array becomes its own track.
        final List objects = JSONUtils.fileToJSONArr(file);
        for (Object o : objects) {
            final TMTrackFileData track = new TMTrackFileData();
            track.loadFromJSON((Map) o);
            result.add(track);
        }
        return result;
    }
    
    public void loadFromJSON(Map<String, Object> map) {
        ID = (String) map.get("id");
        JSONArray points = (JSONArray) map.get("points");
        for (Object pointObj : points) {
            final JSONObject point = (JSONObject) pointObj;
            final TMTrackFileDataItem item = new TMTrackFileDataItem();
            // The casts to Number accept both integer and decimal JSON values; a missing frameID,
            // x or y key throws and ends the load.
            item.frameID = ((Number) point.get("frameID")).longValue();
            item.x = ((Number) point.get("x")).doubleValue();
            item.y = ((Number) point.get("y")).doubleValue();
            try {
                item.direction = ((Number) point.get("direction")).doubleValue();
            } catch (Exception e) {}
            try {
                item.speedrotation = ((Number) point.get("speedrotation")).doubleValue();
            } catch (Exception e) {}
            try {
                // Both latitude and longitude must be present numbers, otherwise the coordinate
                // keeps its default.
                item.coordinate.setLatLng(
                        ((Number) point.get("latitude")).doubleValue(), 
                        ((Number) point.get("longitude")).doubleValue());
            } catch (Exception e) {}
            items.add(item);
        }
    }
    
    abstract static class AbstractTMTrackFileInput {
        
        /**
         * Direction and speed of rotation are written with six decimal places.
         */
        protected DecimalFormat df = new DecimalFormat("0.000000");
        
        /**
         * Each call adds one point; store is called once after all points are pushed.
         */
        public abstract void push(long frameID, XYPoint p,
                Double directionRadians, Double speedOfRotation,
                LatLongCoordinate coordinate);
        
        public abstract void store(File file) throws IOException;
    }
    
    static class TMTrackFileCSVInput extends AbstractTMTrackFileInput {
        
        /**
         * Each row starts with its label so that set can skip column 0 when reading back.
         */
        private StringBuilder frames = new StringBuilder("frames");
        private StringBuilder x = new StringBuilder("X");
        private StringBuilder y = new StringBuilder("Y");
        private StringBuilder direction = new StringBuilder("direction");
        private StringBuilder speedRotation = new StringBuilder("speedrotation");
        private StringBuilder latitude = new StringBuilder("latitude");
        private StringBuilder longitude = new StringBuilder("longitude");
        
        @Override
        public void push(long frameID, XYPoint p, Double directionRadians, Double speedOfRotation, LatLongCoordinate coordinate) {
            frames.append(',');
            frames.append(frameID);
            
            x.append(',');
            // Positions are written as the integers from getXAsInt and getYAsInt, so fractional
            // parts are not kept in the file.
            x.append(p.getXAsInt());
            
            y.append(',');
            y.append(p.getYAsInt());
            
            // The comma is appended even when the value is null, keeping every row's columns
            // aligned with the frames row.
            direction.append(',');
            if (directionRadians != null) {
                direction.append(df.format(directionRadians));
            }
            
            speedRotation.append(',');
            if (speedOfRotation != null) {
                speedRotation.append(df.format(speedOfRotation));
            }
            
            latitude.append(',');
            // The coordinate must not be null; its values are written with Java's default double
            // formatting.
            latitude.append(coordinate.getLatitude());
            
            longitude.append(',');
            longitude.append(coordinate.getLongitude());
        }
        
        @Override
        public void store(File file) throws IOException {
            // The line order must match the indices that set reads: frames, X, Y, direction,
            // speedrotation, latitude, longitude.
            final List<String> lines = new ArrayList<>();
            lines.add(frames.toString());
            lines.add(x.toString());
            lines.add(y.toString());
            lines.add(direction.toString());
            lines.add(speedRotation.toString());
            lines.add(latitude.toString());
            lines.add(longitude.toString());
            CopyUtils.storeStrings(lines, file);
        }
    }
    
    static class TMTrackFileJSONInput extends AbstractTMTrackFileInput {
        @Override
        public void push(long frameID, XYPoint p, Double directionRadians, Double speedOfRotation, LatLongCoordinate coordinate) {
        }
        @Override
        public void store(File file) throws IOException {
        }
    }
    
    public static AbstractTMTrackFileInput openCSVInput() {
        return new TMTrackFileCSVInput();
    }
    
    public static AbstractTMTrackFileInput openJSONInput() {
        return new TMTrackFileJSONInput();
    }
}
