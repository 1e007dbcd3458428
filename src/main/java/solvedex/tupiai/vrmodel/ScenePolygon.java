/*
 * A scene region of one surface type whose points come from the parent line class. From those
 * points it derives two inside tests: one in latitude/longitude, set by setPoints, and one in
 * pixel space, set by pixelsWereInitialized. Each test is null until its setter runs and is
 * rebuilt on every call.
 */
package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.XYPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Represents stationary regions in the video: Lanes, crossings, sidewalks, etc.
 *
 **/
public class ScenePolygon extends AbstractSceneLine {

    private CoordinateObjectComputation.CoordinateObjectPair extremePoints;
    public final SurfaceTypeEnum surfaceType;
    
    public ChannelData channel; //If this lane represents a channel, this is the geometry of it
    
    //Quick versions of isInside for latlng and pixel spaces:
    public Predicate<LatLongCoordinate> isInsideLatLng;
    public Predicate<XYPoint> isInsidePixel;

    protected ScenePolygon(SurfaceTypeEnum st, SceneGeometry p, String id, String title, String color) {
        super(p, id, title, color);
        this.surfaceType = st;
    }

    @Override
    public String toString() {
        return surfaceType + " " + super.toString();
    }

    @Override
    protected int minPoints() {
        // A polygon needs at least three points.
        return 3;
    }

    @Override
    public void setPoints(double[] lats, double[] lngs, double[] heights) {
        // The parent stores the points first; the extreme pair and the latitude/longitude test are
        // then computed from the same points, in all() order.
        super.setPoints(lats, lngs, heights);
        //Compute the extreme points of the polygon:
        ArrayList<ImageAnchorPoint> allPoints = new ArrayList<>();
        for(ImageAnchorPoint p : all()) {
            allPoints.add(p);
        }
        extremePoints = CoordinateObjectComputation.getFurthestPoint(allPoints);
        isInsideLatLng = CoordinateObjectComputation.createInsidePolygonTest(allPoints);
    }

    /**
     * Called once the points have pixel positions; the pixel test is built from each point's
     * pixel, in all() order.
     */
    protected void pixelsWereInitialized() {
        ArrayList<ImageAnchorPoint> allPoints = new ArrayList<>();
        for(ImageAnchorPoint p : all()) {
            allPoints.add(p);
        }
        isInsidePixel = new IsInsidePixel(allPoints);
    }


    /**
     * Adapts CoordinateObjectComputation.IsXYPointInside to Predicate by feeding it the polygon's
     * pixels once, at construction.
     */
    static class IsInsidePixel implements Predicate<XYPoint> {

        final CoordinateObjectComputation.IsXYPointInside delegate =
                new CoordinateObjectComputation.IsXYPointInside();

        IsInsidePixel(List<ImageAnchorPoint> allPoints) {
            for(ImageAnchorPoint p : allPoints)
                delegate.add(p.getPixel());
        }

        @Override
        public boolean test(XYPoint t) {
            return delegate.test(t);
        }
    }

}
