/*
 * An ordered polyline with a string ID, optional label and colour; points are appended in order,
 * and start and end read the first and last.
 */
package solvedex.scenes;

import java.util.ArrayList;
import java.util.List;

public class ComponentTrajectory {
    protected SceneOrigin origin;

    public String ID;
    public String label;

    public String color;

    public final List<ComponentGeometryPoint> points = new ArrayList<ComponentGeometryPoint> ();

    public ComponentGeometryPoint addPoint (double X, double Y ) {
        final ComponentGeometryPoint result = new ComponentGeometryPoint ( X,Y );
        points .add(result);
        return result;
    }

    /**
     * Both start and end throw on an empty trajectory, since the list has no index 0.
     */
    public ComponentGeometryPoint start () {
        return points .get ( 0 );
    }

    public ComponentGeometryPoint end () {
        return points .get ( points .size() - 1 );
    }

}
