/*
 * Projects geographic scene shapes into pixel space with the VRModel and appends them as SVG
 * polygons and polylines to one SVG given at construction. The scene-object methods take the
 * coordinates, colour and title from each shape and delegate to the coordinate-array overloads.
 * Those overloads convert each point in order and add the element to the SVG body. Elements land
 * in call order, so later shapes paint over earlier ones.
 */
package solvedex.tupiai.opencv.flows;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.vrmodel.AbstractSceneLine;
import solvedex.tupiai.vrmodel.ScenePolygon;
import solvedex.tupiai.vrmodel.VRModel;

import org.w3c.svg.SVG;
import org.w3c.svg.SVGPolygon;
import org.w3c.svg.SVGPolyline;

public class GeoToSVG {
    private final SVG svg;
    private final VRModel vrModel;

    public GeoToSVG(SVG svg, VRModel vrModel) {
        this.svg = svg;
        this.vrModel = vrModel;
    }

    public void addPolygons(Iterable<ScenePolygon> polygons, Double strokeWidth, Double fill_opacity) {
        for (ScenePolygon scenePolygon : polygons) {
            addPolygon(scenePolygon, strokeWidth, fill_opacity);
        }
    }


    /**
     * The title is set after the polygon is already in the body; the returned object is that same
     * element, so the title still reaches the output.
     */
    public void addPolygon(ScenePolygon scenePolygon, Double strokeWidth, Double fill_opacity) {
        SVGPolygon polygon = addPolygon(scenePolygon.all(), scenePolygon.getColor(), strokeWidth, fill_opacity);
        polygon.title = scenePolygon.getTitle();
    }


    public void addLines(Iterable<? extends AbstractSceneLine> lines, Double strokeWidth) {
        for (AbstractSceneLine sceneLine : lines) {
            addLine(sceneLine, strokeWidth);
        }
    }

    public void addLine(AbstractSceneLine sceneLine, Double strokeWidth) {
        SVGPolyline line = addLine(sceneLine.all(), sceneLine.getColor(), strokeWidth);
        line.title = sceneLine.getTitle();
    }

    /**
     * Stroke and fill share one colour. strokeWidth and fill_opacity are boxed and passed through
     * as given, null included.
     */
    public SVGPolygon addPolygon(LatLongCoordinate[] coords, String color, Double strokeWidth, Double fill_opacity) {
        SVGPolygon polygon = new SVGPolygon();
        polygon.stroke = color;
        polygon.fill = color;
        polygon.fill_opacity = fill_opacity;
        polygon.stroke_width = strokeWidth;
        for (int i=0 ; i < coords.length ; i++) {
            XYPoint p1 = vrModel.toPixels(coords[i]);
            polygon.addPoint(p1.x, p1.y);
        }
        svg.body.add(polygon);
        return polygon;
    }

    /**
     * No fill is set here, so the shape's colour is used only for the stroke.
     */
    public SVGPolyline addLine(LatLongCoordinate[] coords, String color, Double strokeWidth) {
        SVGPolyline line = new SVGPolyline();
        line.stroke = color;
        line.stroke_width = strokeWidth;
        for (int i=0 ; i < coords.length ; i++) {
            XYPoint p1 = vrModel.toPixels(coords[i]);
            line.addPoint(p1.x, p1.y);
        }
        svg.body.add(line);
        return line;
    }

}
