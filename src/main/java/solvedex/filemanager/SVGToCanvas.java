/*
 * Draws SVG content on a JavaFX canvas using the drawing helpers of ToCanvas. A file is parsed,
 * the canvas is cleared to the document's width and height, and each object goes through
 * addObject, which matches its type and draws it. Groups come back into accept, so nested shapes
 * are drawn in document order, later ones over earlier ones. Types with no branch are skipped.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.apputils.PointXYMath;

import solvedex.traffic.formats.XYArea;

import java.io.File;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;

import org.w3c.svg.SVG;
import org.w3c.svg.SVGCircle;
import org.w3c.svg.SVGGroup;
import org.w3c.svg.SVGLine;
import org.w3c.svg.SVGObject;
import org.w3c.svg.SVGParser;
import org.w3c.svg.SVGPoint;
import org.w3c.svg.SVGPolygon;
import org.w3c.svg.SVGPolyline;
import org.w3c.svg.SVGRectangle;
import org.w3c.svg.SVGText;

public class SVGToCanvas extends ToCanvas {

	public SVGToCanvas(GraphicsContext t) {
		super(t);
	}
	
	public SVGToCanvas(Canvas c) {
		super(c);
	}

	/**
	 * A missing file returns without clearing or drawing; parse failures reach the caller.
	 */
	public void loadFile(File svgFile) throws Exception {
		if (!svgFile.exists()) {
			return;
		}
		SVG svg = SVGParser.parseSVG(svgFile);
		accept(svg);
	}

	public void accept(Iterable<SVGObject> svg) {
		// Only a top-level SVG clears the canvas; groups also pass through here but are drawn over
		// what is already there.
		if (svg instanceof SVG) {
			SVG s = (SVG) svg;
			clear(s.width, s.height);
		}
		for (SVGObject o : svg) {
			addObject(o);
		}
		
	}

	public void addObject(SVGObject o) {

		if (o == null) {
			return;
		}

		// The branches are checked in order and the first matching type wins; a null or unknown
		// object draws nothing.
		if (o instanceof SVGGroup) {
			SVGGroup g = (SVGGroup) o;
			accept(g);
		} else if ((Object) o instanceof SVGRectangle) {
			rectangle((SVGRectangle) (Object) o);
			
		} else if (o instanceof SVGCircle) {
			circle((SVGCircle) o);
			
		} else if ((Object) o instanceof SVGPolygon) {
			// Polygons are always filled at 0.2 opacity of their fill colour.
			polygon((SVGPolygon) (Object) o,0.2);
			
		} else if (o instanceof SVGPolyline) {
			polyline((SVGPolyline) o);
			
		} else if ((Object) o instanceof SVGLine) {
			line((SVGLine) (Object) o);
			
		} else if (o instanceof SVGText) {
			text((SVGText) o);
		}

	}

	private void text(SVGText o) {
		strokeText(o.XY,o.label);
		
	}

	private void line(SVGLine line) {
		strokeLine(line.p1, line.p2, line.stroke, line.stroke_width);
	}

	private void polyline(SVGPolyline pline) {
		SVGPoint p1 = null;
		SVGPoint p2 = null;

		// Starting at 1 draws one segment per pair of neighbouring points, so n points give n−1
		// segments, fewer than two points draw nothing, and the shape is left open.
		for (int i = 1; i < pline.points.size(); i++) {
			p1 = (SVGPoint) pline.points.get(i - 1);
			p2 = (SVGPoint) pline.points.get(i);
			strokeLine(p1, p2, pline.stroke, pline.stroke_width);

		}
	}

	private void polygon(SVGPolygon pgon, double opacity) {
		// The closing edge from the last point back to the first is drawn with the shape's own
		// stroke; an empty point list fails here on index −1.
		strokeLine((PointXY) pgon.points.get(pgon.points.size() - 1), (PointXY) pgon.points.get(0), pgon.stroke, pgon.stroke_width);

		double[] X = new double[pgon.points.size()];
		double[] Y = new double[pgon.points.size()];

		for (int i = 0; i < pgon.points.size(); i++) {
			X[i] = ((SVGPoint) pgon.points.get(i)).getX();
			Y[i] = ((SVGPoint) pgon.points.get(i)).getY();
		}

		// With opacity 0 or less the fill colour is left as it was and the polygon is still filled
		// with it.
		if (opacity >0) {
			gc.setFill(toColor(pgon.fill,opacity));
		}
		// Fill comes first, then the outline, drawn with the context's current stroke settings,
		// over the fill.
		gc.fillPolygon(X, Y, X.length);
		gc.strokePolygon(X, Y, X.length);

	}

	private void circle(SVGCircle circle) {
		strokeCircle(circle.c, circle.r, circle.stroke, circle.stroke_width);

	}

	private void rectangle(SVGRectangle rectangle) {
		strokeRect(rectangle.XY,rectangle.width,rectangle.height,rectangle.stroke,rectangle.stroke_width);
	}

	/**
	 * Draws an XYArea by turning its x and y into a corner point for the same rectangle helper the
	 * SVG rectangles use.
	 */
	public void rectangle(XYArea rectangle, String color, Double stroke_width) {
		strokeRect(PointXYMath.newPointXY(rectangle.x,rectangle.y), rectangle.width, rectangle.height, color, stroke_width);
	}

}
