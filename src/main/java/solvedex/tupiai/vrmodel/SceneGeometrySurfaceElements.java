/*
 * Holds the scene's fixed elements in maps keyed by ID: named points, crossings, sidewalks, road
 * lanes and stop lines. Getters return live value views or build new lists. selectPolygons filters
 * the polygons by a screen pixel into a new instance of the same class.
 */
package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.XYPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores objects in the image scene which do not move (separated as for convenience).
 *
 **/
public class SceneGeometrySurfaceElements {

    protected final Map<String, ImageAnchorPoint> points = new HashMap<>();
    protected final Map<String, ScenePolygon> crossings = new HashMap<>();
    protected final Map<String, ScenePolygon> sidewalks = new HashMap<>();
    protected final Map<String, ScenePolygon> roadLanes = new HashMap<>();
    protected final Map<String, SceneStopLine> stopLines = new HashMap<>();

    public SceneGeometrySurfaceElements() {

    }

    /**
     * Return set of objects that contain this screen pixel
     */
    public SceneGeometrySurfaceElements selectPolygons(XYPoint p) {
        // Only lanes, crossings and sidewalks are copied, under the same IDs; points and stop
        // lines stay empty in the result. Each polygon's isInsidePixel must be set before this is
        // called.
        SceneGeometrySurfaceElements result = new SceneGeometrySurfaceElements();
        for(ScenePolygon z : roadLanes.values())
            if (z.isInsidePixel.test(p))
                result.roadLanes.put(z.getID(), z);
        for(ScenePolygon z : crossings.values())
            if (z.isInsidePixel.test(p))
                result.crossings.put(z.getID(), z);
        for(ScenePolygon z : sidewalks.values())
            if (z.isInsidePixel.test(p))
                result.sidewalks.put(z.getID(), z);
        return result;
    }

    public ImageAnchorPoint getPoint(String pointID) {
        return points.get(pointID);
    }

    public Iterable<ScenePolygon> getCrossings() {
        return crossings.values();
    }

    public ScenePolygon getCrossing(String zoneID) {
        return crossings.get(zoneID);
    }

    public Iterable<ScenePolygon> getRoadLanes() {
        return roadLanes.values();
    }
    
    /**
     * Plain prefix match on getID, so "N" matches "N1" and "N12"; returns an empty list if none
     * match.
     */
    public Iterable<ScenePolygon> getRoadLanesStartingWith(String id) {
        List<ScenePolygon> result = new ArrayList<>();
        for(ScenePolygon e : getRoadLanes())
            if (e.getID().startsWith(id))
                result.add(e);
        return result;
    }
    
    /**
     * Scans the values comparing getID rather than using the map key, and returns null if none
     * matches.
     */
    public ScenePolygon getRoadLane(String id) {
        for(ScenePolygon e : getRoadLanes())
            if (e.getID().equals(id))
                return e;
        return null;
    }
    

    public Iterable<ScenePolygon> getSidewalks() {
        return sidewalks.values();
    }

    public Iterable<SceneStopLine> getStopLines() {
        return stopLines.values();
    }

    public SceneStopLine getStopLine(String ID) {
        return stopLines.get(ID);
    }

    /**
     * Fresh list in the order lanes, sidewalks, crossings; stop lines are not included.
     */
    public List<ScenePolygon> getAllPolygons() {
        ArrayList<ScenePolygon> result = new ArrayList<>();
        result.addAll(roadLanes.values());
        result.addAll(sidewalks.values());
        result.addAll(crossings.values());
        return result;
    }
}
