/*
 * A ScreenCell that also carries a direction in radians and gives the two ends of a unit-length
 * segment centred on the cell's x,y.
 */
package solvedex.tupiai.opencv.flows;

import solvedex.traffic.formats.XYPoint;

/**
 * Contains flow data for a grid cell on the screen.
 *
 */
public class FlowData extends ScreenCell {
    public double dirRad;
    public FlowData(int c,int r) {super(c,r);}
    /**
     * For dirRad 0 at x=3, y=5 this gives (2,5), and getLineBottomRight gives (4,5).
     */
    public XYPoint getLineTopLeft() {
        XYPoint result = new XYPoint();
        result.x = -Math.cos(dirRad) + super.x;
        result.y = -Math.sin(dirRad) + super.y;
        return result;
    }
    public XYPoint getLineBottomRight() {
        XYPoint result = new XYPoint();
        result.x = Math.cos(dirRad) + super.x;
        result.y = Math.sin(dirRad) + super.y;
        return result;
    }
    public double weight() {
        return value;
    }
    /**
     * Angles are summed rather than averaged, while the weight goes through ScreenCell.add.
     */
    public void add(FlowData other) {
        dirRad += other.dirRad;
        super.add(other.weight());
    }
}
