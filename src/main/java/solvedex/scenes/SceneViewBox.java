/*
 * Axis-aligned bounding box grown point by point in a Y-up frame, so topLeft holds the minimum X
 * and maximum Y, and bottomRight the maximum X and minimum Y. The constructor starts both corners
 * inverted so that the first update snaps them to that point.
 */
package solvedex.scenes;

public class SceneViewBox {
    public final ComponentGeometryPoint topLeft = new ComponentGeometryPoint ();
    public final ComponentGeometryPoint bottomRight = new ComponentGeometryPoint ();

    public double XSpan () {
        return bottomRight .getX() - topLeft .getX();
    }

    public double YSpan () {
        // Y is up from bottom to top of screen
        return topLeft .getY() - bottomRight .getY();
    }

    public ComponentGeometryPoint bottomLeft () {
        final ComponentGeometryPoint result = new ComponentGeometryPoint ();
        result .set ( topLeft .getX(), bottomRight .getY() );
        return result;
    }

    public SceneViewBox () {
        // Until update is called, both spans are -Double.MAX_VALUE minus Double.MAX_VALUE, which
        // is negative infinity.
        topLeft .set ( Double.MAX_VALUE, -Double.MAX_VALUE);
        bottomRight .set( -Double.MAX_VALUE, Double.MAX_VALUE );
    }

    /**
     * Grows each side by fraction of its span, and shrinks it for a negative fraction: a box from
     * X 0 to 100 scaled by 0.1 becomes -10 to 110.
     */
    public SceneViewBox scale (double fraction) {
        final SceneViewBox result = new SceneViewBox ();
        final double Xinc = Math.abs ( this .XSpan() * fraction );
        final double Yinc = Math.abs( this .YSpan() * fraction );
        final double SIGN = (fraction >= 0)? 1:-1;
        result .topLeft .setX ( this .topLeft .getX() - (SIGN * Xinc) );
        result .topLeft .setY ( this .topLeft .getY() + (SIGN * Yinc) );
        result .bottomRight .setX ( this .bottomRight .getX() + (SIGN * Xinc) );
        result .bottomRight .setY ( this .bottomRight .getY() - (SIGN * Yinc) );
        return result;
    }

    public void update(ComponentGeometryPoint point) {
        if ( point .getX() < topLeft .getX() )
            topLeft .setX( point .getX() );
        if ( point .getY() > topLeft .getY() )
            topLeft .setY( point .getY() );
        if ( point .getX() > bottomRight .getX() )
            bottomRight .setX( point .getX() );
        if ( point .getY() < bottomRight .getY() )
            bottomRight .setY( point .getY() );
    }
}
