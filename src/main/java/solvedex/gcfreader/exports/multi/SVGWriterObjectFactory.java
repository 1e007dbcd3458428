/*
 * Shared shape-adding contract for the root helper and its group factories, so drawing code can
 * target the whole document or a single group.
 */
package solvedex.gcfreader.exports.multi;

import org.w3c.svg.SVGCircle;
import org.w3c.svg.SVGLine;
import org.w3c.svg.SVGRectangle;
import org.w3c.svg.SVGText;

public interface SVGWriterObjectFactory {

	/**
	 * Only rectangles take a boxed line width, so a caller can pass null here.
	 */
	public SVGRectangle addRectangle(double x, double y, double width, double height, Double lineWidth, String color) ;

	public SVGLine addLine(double x1, double y1, double x2, double y2, double lineWidth, String color) ;

	public SVGCircle addCircle(double x, double y, double radius, double lineWidth, String strokeColor, String fillColor) ;

	public SVGText addText(String label, double X, double Y, String fontSize, String stroke, double strokeWidth) ;

	
}
