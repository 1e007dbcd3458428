/*
 * Builds and holds a scene: one camera, signals by ID, and the lanes, crossings, paths and stop
 * lines kept in the inherited maps under their IDs. Signals must be added before the stop lines
 * that name them, since addStopLine resolves the signal ID at once. Pixel lookups check crossings,
 * then paths, then lanes.
 */
package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.XYPoint;

import java.util.HashMap;
import java.util.Map;

import org.w3c.svg.SVGPolygon;

/**
 * Stores the picture and all objects within it:
 * Moving objects, lane geometry, road signs/signals.
 *
 */
public class SceneGeometry extends SceneGeometrySurfaceElements {

    /**
     * One camera per scene, created with this geometry and a 640 by 480 size; addCamera only
     * changes its fields.
     */
    private final CameraConfiguration camera = new CameraConfiguration(this, 640, 480);
    protected final Map<String, SceneSignal> signals = new HashMap<>();
    
    public CameraConfiguration getCamera() {
        return camera;
    }

    public void addCamera(String ID, double[] latLngHeight, double directionRad) {
        getCamera().ID = ID;
        getCamera().setLatLng(latLngHeight);
        getCamera().setHorizontalDirRadians(directionRad);
    }

    /**
     * Get-or-create: a second call with the same ID reuses the polygon, so its title and color
     * stay from the first call while its points are replaced.
     */
    private ScenePolygon _getRoadLane(String ID, String title, String color) {
        ScenePolygon p = roadLanes.get(ID);
        if (p == null) {
            p = new ScenePolygon(SurfaceTypeEnum.LANE, this, ID, title, color);
            roadLanes.put(ID, p);
        }
        return p;
    }

    public void addRoadLane(String ID, double[] lats, double[] lngs, double[] heights, String color) {
        ScenePolygon rl = _getRoadLane(ID, "Lane " + ID, color);
        rl.setPoints(lats, lngs, heights);
    }
    
    public void addRoadLane(String ID, SVGPolygon svgObj) {
        ScenePolygon p = _getRoadLane(ID, svgObj.title, svgObj.fill);
        p.setXYPoints(svgObj.points);
    }

    /**
     * A null ID yields null and stores nothing; an existing ID is overwritten by the new polygon.
     */
    public ScenePolygon addCrossing(String ID, String title, String color) {
        if (ID == null)
            return null;
        ScenePolygon line = new ScenePolygon(SurfaceTypeEnum.CROSSING, this, ID, title, color);
        crossings.put(ID, line);
        return line;
    }

    public SceneStopLine addStopLine(String ID, String title, String signalID) {
        if (ID == null)
            return null;
        // An unknown or not-yet-added signal ID leaves the stop line with a null signal.
        SceneSignal signal = signals.get(signalID);
        SceneStopLine line = new SceneStopLine(this, ID, title, "red", signal);
        stopLines.put(ID, line);
        return line;
    }

    /**
     * Paths go into the sidewalks map, which is what getSidewalks returns.
     */
    public ScenePolygon addPath(String ID, String title, String color) {
        if (ID == null)
            return null;
        ScenePolygon line = new ScenePolygon(SurfaceTypeEnum.PATH, this, ID, title, color);
        sidewalks.put(ID, line);
        return line;
    }

    public SceneSignal addSignal(String ID, String title) {
        SceneSignal result = new SceneSignal(this, ID, title, "yellow");
        signals.put(ID, result);
        return result;
    }

    public SceneSignal getSignal(String ID) {
        return signals.get(ID);
    }

    /**
     * Returns the first node found within the radius. Within one category the order follows
     * HashMap iteration, so when two polygons of the same kind qualify, which one wins is not
     * fixed.
     */
    public ImageAnchorPoint getNearestPolygonNodeFromPixel(XYPoint pixel, double pixelRadius) {
        ImageAnchorPoint result;
        for(ScenePolygon crossing : getCrossings()) {
            result = crossing.getPointAtPixel(pixel, pixelRadius);
            if (result != null)
                return result;
        }
        for(ScenePolygon sidewalk : getSidewalks()) {
            result = sidewalk.getPointAtPixel(pixel, pixelRadius);
            if (result != null)
                return result;
        }
        for(ScenePolygon lane : getRoadLanes()) {
            result = lane.getPointAtPixel(pixel, pixelRadius);
            if (result != null)
                return result;
        }
        return null;
    }

}
