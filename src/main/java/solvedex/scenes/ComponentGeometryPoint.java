/*
 * A plain X/Y point used for asset positions and polyline vertices; the no-argument form starts at
 * (0, 0).
 */
package solvedex.scenes;

import com.vaultagemedia.apputils.PointXYMath;

public class ComponentGeometryPoint extends PointXYMath.SimplePointXY {
    public ComponentGeometryPoint() {
        this ( 0,0 );
    }

    public ComponentGeometryPoint( double x, double y ) {
        super(x, y);
    }
}
