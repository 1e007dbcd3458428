/*
 * Draws geographic shapes onto a JavaFX canvas through the ToCanvas drawing methods. Every input
 * point is turned into screen pixels by the shared VRModel's toPixels, then tested by the isViable
 * pixel check, and anything that fails is skipped instead of drawn. clear sizes the wipe to the
 * model camera's pixel width and height, so the canvas and the camera view are expected to match.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.apputils.PointXYMath;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.XYPoint;
import solvedex.traffic.formats.XYZPoint;
import solvedex.tupiai.vrmodel.ImageProjection2D;
import solvedex.tupiai.vrmodel.VRModel;

import javafx.scene.canvas.GraphicsContext;

public class GeoToCanvas extends ToCanvas {

    public final VRModel vrModel;

    public GeoToCanvas(GraphicsContext gc, VRModel vrModel) {
        super(gc);
        this.vrModel = vrModel;
    }

    @Override
    public void clear() {
        // Uses the camera's current size on each call, so a camera resize is picked up on the next
        // clear.
        super.clear(vrModel.getCamera().getWidthPx(), vrModel.getCamera().getHeightPx());
    }

    public void addCircle(XYZPoint geographicXYZ, double radiusPx) {
        // radiusPx is the radius expressed in pixels
        // will always be the same on the screen no matter how zoomed in/out we are.
        XYPoint pixels = vrModel.toPixels(geographicXYZ);
        // Points the projection cannot place on screen are dropped silently rather than drawn at a
        // bogus position.
        if (!isViable.test(pixels)) {
            return;
        }

        // A null colour is passed through, leaving the stroke colour to ToCanvas.strokeCircle.
        super.strokeCircle(
                newPointXY(pixels),
                radiusPx,
                null,
                1d);
    }

    public void addPolygon(LatLongCoordinate[] coords, String color, Double strokeWidth) {
        // Draws the same open path as addLine; no closing segment from the last point back to the
        // first is added here.
        addLine(coords, color, strokeWidth);
    }

    public void addLine(LatLongCoordinate[] coords, String color, Double strokeWidth) {
        // An empty array draws nothing, which also keeps the marker code below from reading
        // coords[0].
        if (coords.length < 1) {
            return;
        }

        // Each point is projected once, and prev is reused for the next segment, so a path of n
        // points costs n toPixels calls.
        XYPoint prev = vrModel.toPixels(coords[0]);
        XYPoint next = null;
        for (int i = 1; i < coords.length; i++) {
            next = vrModel.toPixels(coords[i]);
            // A segment is drawn only when both ends are viable, so one unplaceable point removes
            // the two segments that touch it but leaves the rest of the path.
            if (isViable.test(prev) && isViable.test(next)) {
                super.strokeLine(
                        newPointXY(prev),
                        newPointXY(next),
                        color != null ? color : "black",
                        strokeWidth
                );
            }
            prev = next;
        }

        // After the segments, markers are drawn on top: the start point in green at radius 4, the
        // inner points in purple at 2 and the end point in red at 3. With a single coordinate, no
        // segment is drawn and the green and red markers land on the same point.
        addPoint(coords[0], 4, "green");

        for (int i = 1; i < coords.length - 1; i++) {
            addPoint(coords[i], 2, "purple");
        }

        addPoint(coords[coords.length - 1], 3, "red");
    }

    public void addPoint(XYZPoint geographicXYZ, double radiusM, String color) {
    }

    public void addPoint(LatLongCoordinate p, double radiusM, String color) {
        // Same projection and viability filter as addCircle, so markers for off-screen points are
        // skipped individually.
        XYPoint pixels = vrModel.toPixels(p);
        if (!isViable.test(pixels)) {
            return;
        }

        // radiusM goes into the same radius argument that addCircle fills with a pixel radius.
        super.strokeCircle(
                newPointXY(pixels),
                radiusM,
                color,
                1d);
    }

    private PointXY newPointXY(XYPoint oPixels) {
        return PointXYMath.newPointXY(oPixels.x, oPixels.y);
    }

    /**
     * Initialised with the other field initialisers before the constructor body runs, so it is
     * ready for every drawing call.
     */
    final ImageProjection2D.IsViablePixel isViable = new ImageProjection2D.IsViablePixel();
}
