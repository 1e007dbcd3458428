/*
 * Holds one SVG root document and adds rectangles, lines, circles and text to it through an inner
 * factory that wraps the root. addGroup appends a group to the root at once and returns a second
 * factory that fills that group. The finished tree can be printed to a file or to a writer.
 */
package solvedex.gcfreader.exports.multi;

import java.io.File;
import java.io.PrintWriter;

import org.w3c.svg.SVG;
import org.w3c.svg.SVGCircle;
import org.w3c.svg.SVGGroup;
import org.w3c.svg.SVGLine;
import org.w3c.svg.SVGPrinter;
import org.w3c.svg.SVGRectangle;
import org.w3c.svg.SVGText;
import org.w3c.svg.SVGViewBox;

/**
 * Builds an SVG document: shapes added here go into the root element,
 * or into a group created with addGroup.
 */
public class SVGWriterHelper implements SVGWriterObjectFactory {

	/**
	 * The root SVG is the consumer of mainObject, so it is read back from there with a cast
	 * instead of being kept in a second field.
	 */
	private final SVG svg() {
		return (SVG) mainObject.consumer ;
	}
	
	/**
	 * Every add method on this class forwards here, so shapes that are not added through a group
	 * land directly in the root.
	 */
	private final SVGWriterHelperAbstractObjectFactory mainObject = new SVGWriterHelperAbstractObjectFactory(new SVG()) ;
	
	
	public SVGViewBox getViewBox() {
		return svg().viewBox ;
	}

	/**
	 * The group sits in the root from this point on, so it keeps its place in drawing order even
	 * if shapes are added to it later through the returned factory.
	 */
	public SVGWriterObjectFactory addGroup(String className) {
		SVGGroup group = new SVGGroup() ;
		group.className = className ;
		svg().accept(group) ;
		return new SVGWriterHelperAbstractObjectFactory(group) ;
	}
	
	@Override
	public SVGRectangle addRectangle(double x, double y, double width, double height, Double lineWidth, String color) {
		return mainObject.addRectangle(x, y, width, height, lineWidth, color) ;
	}

	@Override
	public SVGLine addLine(double x1, double y1, double x2, double y2, double lineWidth, String color) {
		return mainObject.addLine(x1, y1, x2, y2, lineWidth, color) ;
	}

	@Override
	public SVGCircle addCircle(double x, double y, double radius, double lineWidth, String strokeColor, String fillColor) {
		return mainObject.addCircle(x, y, radius, lineWidth, strokeColor, fillColor) ;
	}

	
	@Override
	public SVGText addText(String label, double X, double Y, String fontSize, String strokeColor, double strokeWidth) {
		return mainObject.addText(label, X, Y, fontSize, strokeColor, strokeWidth) ;
	}

	/**
	 * Uses SVGPrinter's static file printer; the overload below prints through a fresh printer
	 * instance to a caller-owned writer and leaves that writer open.
	 */
	public void print(File toFile) throws Exception {
		SVGPrinter.print(svg(), toFile);
	}

	public void print(PrintWriter out) {
		SVGPrinter printer = new SVGPrinter() ;
		printer.print(svg(), out);
	}
}
