/*
 * Maps an anchor point's distance from an observer to a gray ARGB int, 255 at the observer and
 * falling linearly to 0 at the furthest distance, clamped beyond it.
 */
package solvedex.tupiai.opencv.flows;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.tupiai.opencv.RGBColor;
import solvedex.tupiai.vrmodel.ImageAnchorPoint;

import java.util.function.ToIntFunction;

/**
 * Generate a grayscale value based on the distance from the observer,
 * lighter when nearer, relative to the furthest distance.
 *
 */
public class GetGrayScaleFromCoordinates implements ToIntFunction<ImageAnchorPoint> {
    private double nearestDist;
    private double furthestDist;
    private LatLongCoordinate observer;
    public GetGrayScaleFromCoordinates(LatLongCoordinate observer,LatLongCoordinate nearest,LatLongCoordinate furthest) {
        this.observer = observer;
        if (nearest != null) { nearestDist = observer.getDistanceTo(nearest); }
        if (furthest != null) { furthestDist = observer.getDistanceTo(furthest); }
    }

    @Override
    public int applyAsInt(ImageAnchorPoint value) {
        // This is zero when furthest was null or sits at the observer, and a fixed colour is
        // returned instead of dividing by zero.
        if (furthestDist == 0) {
            return RGBColor.toInt(0xff,0xff,0,0);
        }

        double distM = observer.getDistanceTo(value);

        // With a furthest distance of 200 and a point 50 away, this gives 150/200*255 = 191.25,
        // rounded to 191. Points beyond 200 go negative and clamp to 0.
        double scaleD = ((furthestDist - distM) / furthestDist) * 255;
        int scale = (int) Math.rint(scaleD);
        if (scale > 255) {
            scale = 255;
        }
        if (scale < 0) {
            scale = 0;
        }
        return RGBColor.toInt(0xff,scale,scale,scale);
    }
}
