/*
 * Renders flow and hit grids as SVG drawings. printFlows draws one arrow-tipped line for each cell
 * with positive weight, at 10 units per cell, with thickness set by the cell's share of the
 * largest weight. printPerspective draws one dot per hit cell, sized against the mean hit count.
 * Both build an SVG object tree and hand it to SVGPrinter to write the file.
 */
package solvedex.tupiai.opencv.flows;

import solvedex.traffic.formats.XYPoint;

import java.io.File;
import java.text.DecimalFormat;

import org.w3c.svg.SVG;
import org.w3c.svg.SVGCircle;
import org.w3c.svg.SVGDefs;
import org.w3c.svg.SVGLine;
import org.w3c.svg.SVGMarker;
import org.w3c.svg.SVGPath;
import org.w3c.svg.SVGPrinter;

public class FlowSVGPrinter {
    private DecimalFormat df3 = new DecimalFormat("0.000");

    public void printFlows(ScreenFlowGrid flows, File output) throws Exception {
        SVG svg = new SVG();
        svg.height = flows.rows() * 10;
        svg.width = flows.cols() * 10;

        // The marker is a triangle in a 10x10 box pointing along +x. refXY 5,5 puts its centre on
        // the line end, and auto-start-reverse turns it to follow the line direction.
        SVGDefs defs = new SVGDefs();
        SVGMarker marker_triangle = new SVGMarker();
        marker_triangle.ID = "arrow";
        marker_triangle.viewBox.min.set(0,0);
        marker_triangle.viewBox.width = 10;
        marker_triangle.viewBox.height = 10;
        marker_triangle.refXY.set(5,5);
        marker_triangle.markerWidth = 6;
        marker_triangle.markerHeight = 6;
        marker_triangle.orient = "auto-start-reverse";
        SVGPath marker_triangle_path = new SVGPath();
        marker_triangle_path.d = "M 0 0 L 10 5 L 0 10 z";
        marker_triangle.items.add(marker_triangle_path);
        defs.items.add(marker_triangle);

        svg.body.add(defs);

        // maxWeight is read once, so every line is scaled against the same maximum.
        double maxWeight = flows.getMaxWeight();
        for (int x=0 ; x < flows.cols() ; x++) {
            for (int y=0 ; y < flows.rows() ; y++) {
                FlowData fd = flows.getFlow(x, y);
                if (fd.weight() > 0) {
                    SVGLine line = makeFlowCellLine(fd, maxWeight);
                    if (line != null) {
                        svg.body.add(line);
                    }
                }
            }
        }

        SVGPrinter sp = new SVGPrinter();
        sp.print(svg, output);
    }

    private SVGLine makeFlowCellLine(FlowData fd, double maxWeight) {
        SVGLine result = new SVGLine();

        XYPoint p1 = fd.getLineTopLeft();
        result.p1.set(p1.x * 10, p1.y * 10);

        XYPoint p2 = fd.getLineBottomRight();
        result.p2.set(p2.x * 10, p2.y * 10);

        result.stroke = "black";
        // Width runs from just over 0.3 up to 7.3 at maxWeight. Weight 2 with maxWeight 4 gives
        // 0.3 + 14/4 = 3.8.
        result.stroke_width = .3 + fd.weight() * 7 / maxWeight;
        result.marker_end = "url(#arrow)";

        return result;
    }

    private SVGCircle makeFlowCellCircle(FlowData fd,double maxWeight) {
        // Opacity is the weight's share of maxWeight, or null when maxWeight is not positive.
        return makeCircle(fd.getCol()*10,fd.getRow()*10, 5, 0.5,   maxWeight>0 ? fd.weight()/maxWeight : null);
    }

    private SVGCircle makeCircle(int x, int y, double radius, double stroke_width, Double opacity) {
        SVGCircle result = new SVGCircle();
        result.c.set(x,y);  //the center point
        result.r = radius;  //the radius of the circle
        result.fill = "black";  //black dot
        // Any positive stroke_width only switches on a red outline; the outline width is always
        // 0.5.
        if (stroke_width > 0) {
            result.stroke = "red"; //red outline
            result.stroke_width=0.5; //thin width
        }
        result.fill_opacity = opacity;
        return result;
    }

    public void printPerspective(ScreenCell[][] pixels, File output) throws Exception {
        double maxHits = 0;
        double sumHits = 0;
        double totalPixelsHit = 0;
        // First pass sums hit counts over the hit cells only, so the mean below ignores cells with
        // no hits.
        for (int x=0 ; x < pixels.length ; x++) {
            for (int y=0 ; y < pixels[0].length ; y++) {
                if (pixels[x][y].isHit()) {
                    sumHits += pixels[x][y].hit;
                    totalPixelsHit++;
                    if (pixels[x][y].hit > maxHits) { maxHits = pixels[x][y].hit; }
                }
            }
        }

        // If no cell is hit this is 0/0, which is NaN, but the second pass then draws nothing. The
        // factor maps the mean hit count to radius 8.
        double avgHits = (sumHits / totalPixelsHit);
        double factor = 8 / avgHits;
        SVG svg = new SVG();
        // One unit per grid cell, unlike printFlows, which uses 10.
        svg.width = pixels.length;
        svg.height = pixels[0].length;
        for (int x=0 ; x < pixels.length ; x++) {
            for (int y=0 ; y < pixels[0].length ; y++) {
                if (pixels[x][y].isHit()) {
                    // Radius is clamped to 1, and clamped dots are drawn more opaque, at 0.9
                    // instead of 0.6. With a mean of 16 the factor is 0.5, so a cell with 1 hit
                    // gets radius 0.5 and one with 4 hits gets 2, which is cut to 1.
                    double radius = (pixels[x][y].hit * factor);
                    Double opacity = 0.6D;
                    if (radius > 1) { radius = 1; opacity = 0.9D; }
                    svg.body.add(makeCircle(x,y,radius, 0,opacity));
                }
            }
        }

        SVGPrinter.print(svg, output);
    }


}
