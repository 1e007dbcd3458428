/*
 * Builds SVG shape objects from plain numbers and colours and hands each one to a single consumer,
 * which is either the document root or a group. Each add method sets the shape's fields, then
 * passes it to the consumer and returns it. The caller can keep adjusting the returned shape after
 * it has been placed.
 */
package solvedex.gcfreader.exports.multi;

import java.util.function.Consumer;

import org.w3c.svg.SVGCircle;
import org.w3c.svg.SVGLine;
import org.w3c.svg.SVGObject;
import org.w3c.svg.SVGRectangle;
import org.w3c.svg.SVGText;

public class SVGWriterHelperAbstractObjectFactory implements SVGWriterObjectFactory {
	
	/**
	 * This is where every created shape is placed; SVGWriterHelper also reads it back to reach its
	 * root SVG.
	 */
	protected final Consumer<SVGObject> consumer ;
	
	protected SVGWriterHelperAbstractObjectFactory(Consumer<SVGObject> c) {
		this.consumer = c ;
	}
	
	@Override
	public SVGRectangle addRectangle(double x, double y, double width, double height, Double lineWidth, String color) {
		SVGRectangle result = new SVGRectangle() ;
		// The boxed width is stored as given, so a null value leaves stroke_width null.
		result.stroke_width = lineWidth ;
		result.stroke = color ;
		result.XY.set(x, y) ;
		result.height = height;
		result.width = width ;
		consumer.accept(result) ;
		return result ;
	}

	@Override
	public SVGLine addLine(double x1, double y1, double x2, double y2, double lineWidth, String color) {
		SVGLine result = new SVGLine() ;
		result.stroke_width = lineWidth ;
		result.stroke = color ;
		result.p1.set(x1, y1) ;
		result.p2.set(x2, y2) ;
		consumer.accept(result) ;
		return result ;
	}

	@Override
	public SVGCircle addCircle(double x, double y, double radius, double lineWidth, String strokeColor, String fillColor) {
		SVGCircle result = new SVGCircle() ;
		result.fill = fillColor ;
		result.stroke = strokeColor ;
		result.stroke_width = lineWidth ;
		result.r = radius ;
		result.c.set(x, y);
		consumer.accept(result);
		return result ;
	}
	
	@Override
	public SVGText addText(String label, double X, double Y, String fontSize, String strokeColor, double strokeWidth) {
		SVGText result = new SVGText() ;
		result.label = label ;
		result.stroke = strokeColor ;
		result.stroke_width = strokeWidth ;
		// The size text is used verbatim, so "12px" gives the style "font-size: 12px". With a null
		// size, no style is set.
		if (fontSize != null) {
			result.style = "font-size: " + fontSize ;
		}
		result.XY.set(X, Y) ;
		consumer.accept(result);
		return result ;
	}


}
