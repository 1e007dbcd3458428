/*
 * Rotates an XYPoint in place about a fixed centre: it converts the offset to polar form,
 * subtracts the angle and converts back.
 */
package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.XYPoint;

import java.util.function.BiConsumer;

public class RotateAroundPoint2D implements BiConsumer<XYPoint, Double> {

    private final XYPoint center;

    RotateAroundPoint2D(double x, double y) {
        this.center = new XYPoint(x, y);
    }

    @Override
    public void accept(XYPoint pixel, Double radiansClockwise) {
        // A zero angle leaves the point untouched. Example: centre (0,0), point (1,0) and π/2 give
        // angle -π/2, so about (0,-1).
        if (radiansClockwise == 0)
            return;
        double x = pixel.x - center.x;
        double y = pixel.y - center.y;
        double angle = Math.atan2(y, x);
        double radius = Math.sqrt(x*x + y*y);
        angle = angle - radiansClockwise;
        x = Math.cos(angle) * radius;
        y = Math.sin(angle) * radius;
        pixel.x = center.x + x;
        pixel.y = center.y + y;
    }
    
}
