/*
 * A polyline surface with an asset class, ID and label; points are appended in order, and it is
 * drawn in black at width 3.0 unless changed, as the SVG parser does for stroke widths.
 */
package solvedex.scenes;

import java.util.ArrayList;
import java.util.List;

public class SceneSurface {
    protected SceneOrigin origin;

    public final List<ComponentGeometryPoint> points = new ArrayList<ComponentGeometryPoint> ();

    public String assetClassID;
	public String ID;
    public String label;
    
    public ComponentGeometryPoint addPoint (double X, double Y ) {
        final ComponentGeometryPoint result = new ComponentGeometryPoint ( X,Y );
        points .add(result);
        return result;
    }

    public String color = "black";
    public double width = 3.0;
}
