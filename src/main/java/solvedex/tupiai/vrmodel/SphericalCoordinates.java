/*
 * A point given by radius, horizontal angle and vertical angle, converted to Cartesian x, y and z,
 * where z is height. setVertical derives the radius and vertical angle from horizontal and
 * vertical distances; the horizontal angle is set through its own field.
 */
package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.CoordinateAngle;
import solvedex.traffic.formats.XYZPoint;

public class SphericalCoordinates {
    
    private double radius;

    public double horizontalDistance() {
        double x = this.getX(), y = this.getY();
        return Math.sqrt(x*x + y*y);
    }

    public double verticalDistance() {
        double h = horizontalDistance();
        // By Pythagoras this equals the radius times the absolute sine of the vertical angle.
        return Math.sqrt(this.radius*this.radius - h*h);
    }
    
    /**
     * x = r·cos(vertical)·cos(horizontal), with the horizontal angle taken in engineering
     * coordinates.
     */
    public double getX() {
        double s = Math.cos(verticalAngle.getRadians());
        double c = Math.cos(horizontalAngle.getRadiansUsingEngineeringCoordinates());
        return radius*s*c;
    }
    public double getY() {
        double s = Math.cos(verticalAngle.getRadians());
        double c = Math.sin(horizontalAngle.getRadiansUsingEngineeringCoordinates());
        return radius*s*c;
    }
    public double getZ() {
        return radius * Math.sin(verticalAngle.getRadians());
    }

    public final CoordinateAngle horizontalAngle = new CoordinateAngle(0);

    public final CoordinateAngle verticalAngle = new CoordinateAngle(0);
    
    /**
     * Example: horizontal 3 and vertical 4 give radius 5 and a vertical angle of atan2(4, 3),
     * about 0.93 rad; when both are zero the angle is set to 0.
     */
    public void setVertical(double horizontalDist, double verticalDist) {
        this.radius = Math.sqrt(horizontalDist*horizontalDist + verticalDist*verticalDist);
        if (verticalDist==0 && horizontalDist==0) {
            this.verticalAngle.setRadians(0);
            return;
        }
        double rad = Math.atan2(verticalDist, horizontalDist);
        this.verticalAngle.setRadians(rad);
    }
    
    public XYZPoint toXZYPoint() {
        XYZPoint result = new XYZPoint();
        result.x = this.getX();
        result.z = this.getY(); //Swapped Y and Z since Z is height
        result.y = this.getZ(); 
        return result;
    }


}
