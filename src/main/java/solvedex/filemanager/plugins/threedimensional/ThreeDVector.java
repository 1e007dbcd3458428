/*
 * Mutable 3D vector with arithmetic helpers. multiply, add, substract and clone return new
 * vectors, while normalize changes this one in place. angle and angleY return radians, and angleY
 * uses the sign of x to extend the unsigned angle to the Y axis into a full turn.
 */
package solvedex.filemanager.plugins.threedimensional;

public class ThreeDVector implements Cloneable {
    public double x,y,z;
    
    public static ThreeDVector X_AXIS = new ThreeDVector(1,0,0);
    public static ThreeDVector Y_AXIS = new ThreeDVector(0,1,0);
    public static ThreeDVector Z_AXIS = new ThreeDVector(0,0,1);
    
    
    public ThreeDVector(){
        this(0,0,0);
    }
    
    public ThreeDVector(double x, double y, double z) {
        super();
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public ThreeDVector multiply(final double value){
        return new ThreeDVector(x*value, y*value, z*value);
    }
    
    public void normalize(){
        final double length = length();
        // A zero-length vector is left unchanged instead of being divided by zero.
        if(length == 0)
            return;
        x /= length;
        y /= length;
        z /= length;
    }
    
    public double length(){
        return Math.sqrt(x*x + y*y + z*z);
    }
    
    public double dot(ThreeDVector s){
        return x*s.x + y*s.y + z*s.z;
    }
    
    public double angle(ThreeDVector s){
        final double u = this.length();
        final double v = s.length();
        // The angle to or from a zero-length vector is reported as 0 instead of dividing by zero.
        if(u == 0 || v == 0)
            return 0;
        final double cos = this.dot(s) / (u*v);
        double r =  Math.acos(cos);
        return r; 
    }
    
    public double angleY() {
        //the angle of this between Y-axis, but bounded by x as well
        double r = angle(ThreeDVector.Y_AXIS);
        // Example: (1,1,0) gives π/4, while (-1,1,0) has the same unsigned angle but negative x,
        // so it becomes 2π-π/4 = 7π/4. Results therefore fall in [0, 2π).
        if(x >= 0)
            return r;
        return (2*Math.PI) - r;
    }
    
    //add
    public ThreeDVector add(ThreeDVector v){
        return new ThreeDVector(x+v.x, y+v.y, z+v.z);
    }
    
    public ThreeDVector substract(ThreeDVector v) {
        return new ThreeDVector(x-v.x, y-v.y, z-v.z);
    }

    @Override
    public ThreeDVector clone() {
        return new ThreeDVector(x, y, z);
    }

    @Override
    public String toString() {
        return "x:" + x + ", y:" + y + ", z:" + z;
    }
    
    
}
