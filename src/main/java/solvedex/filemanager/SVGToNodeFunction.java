package solvedex.filemanager;

import java.io.File;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.canvas.Canvas;

import org.w3c.svg.SVG;
import org.w3c.svg.SVGParser;

/**
 * Draws an SVG file onto a canvas the size of the drawing, for showing it in place of an image.
 */
public class SVGToNodeFunction implements Function<File, Node> {

	@Override
	public Node apply(File f) {
		try {
			SVG svg = SVGParser.parseSVG(f);
			// Without a size on the svg element, the view box gives it.
			double w = svg.width > 0 ? svg.width : svg.viewBox.width;
			double h = svg.height > 0 ? svg.height : svg.viewBox.height;
			Canvas canvas = new Canvas(w, h);
			new SVGToCanvas(canvas).accept(svg);
			return canvas;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
