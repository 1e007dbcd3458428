/*
 * Base for classes that draw shapes and text onto a JavaFX canvas through its GraphicsContext.
 * Each stroke method first applies an optional colour string and line width and then draws. A null
 * or unknown colour, or a missing or non-positive width, keeps whatever an earlier call left on
 * the context. Colours come either as "#rrggbb" hex or as a VRModelColorEnum constant name. clear
 * only acts when the instance was built from a Canvas, because the GraphicsContext constructor
 * leaves the canvas unset.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.PointXY;

import solvedex.traffic.formats.XYPoint;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public abstract class ToCanvas {

	protected final GraphicsContext gc;

	/**
	 * Chains to the GraphicsContext constructor and then keeps the canvas, so clear can read its
	 * size.
	 */
	public ToCanvas(Canvas t) {
		this(t.getGraphicsContext2D());
		this.c = t;
	}

	public ToCanvas(GraphicsContext t) {
		this.gc = t;
		// Purple stroke and white-smoke fill are the starting values until a drawing call sets a
		// colour.
		this.gc.setStroke(Color.PURPLE);
		this.gc.setFill( Color.WHITESMOKE);

	}

	private Canvas c;

	public void clear() {
		if (this.c == null) return;
		this.clear(this.c.getWidth(), this.c.getHeight());
	}

	protected void clear(double width, double height) {
		gc.clearRect(0, 0, width, height);

	}

	protected Font toFont(String name){
		Font result = null; 

		return result;

	}

	protected Color toColor(String value) {
		return this.toColor(value, 1.0);
	}


	protected Color toColor(String value, double opacity) {
		if (value == null) return null;

		// Reads the three two-digit hex pairs after '#', so "#ff8000" gives 255, 128 and 0 before
		// they are scaled down for Color.
		if (value.startsWith("#")) {
			double r = Integer.valueOf(value.substring(1, 3),16);
			double g = Integer.valueOf(value.substring(3, 5),16);
			double b = Integer.valueOf(value.substring(5, 7),16);

			return new Color(r / 256,g / 256,b / 256,opacity);

		}else{
			// Any other text is looked up as a VRModelColorEnum constant name; an unknown name
			// gives null, which the stroke methods treat as "keep the current colour".
			try {
				return VRModelColorEnum.valueOf(value).c;

			}catch(Exception e) {
				return null;
			}		


		}
	}

	private void setStrokeColor(String value) {
		Color c = this.toColor(value, 1.0);
		
		this.setStrokeColor(c);

	}

	private void setStrokeColor(Color c) {
		// An unknown colour keeps the current stroke
		if (c != null) {
			this.gc.setStroke(c);
		}

	}
	
	private void setLineWidth(Double value) {
		if (value == null) return;
		// Widths of zero or below are ignored, which keeps the current width.
		if (value <= 0) return;
		this.gc.setLineWidth(value);
	}

	protected void strokeLine(PointXY p1, PointXY p2, String color, Double lineWidth) {
		this.setStrokeColor(color);
		this.setLineWidth(lineWidth);
		gc.strokeLine( p1.getX(), p1.getY(), p2.getX(), p2.getY());
	}
	protected void strokeLine(XYPoint p1, XYPoint p2, String color, Double lineWidth) {
		this.setStrokeColor(color);
		this.setLineWidth(lineWidth);
		gc.strokeLine( p1.x, p1.y, p2.x, p2.y);
	}

	protected void strokeRect(PointXY XY, double width, double height, String color, Double lineWidth) {
		this.setStrokeColor(color);
		this.setLineWidth(lineWidth);
		gc.strokeRect(XY.getX(), XY.getY(), width, height);

	}

	protected void strokeCircle(PointXY centre, double radius, String color, Double lineWidth) {
		this.setStrokeColor(color);
		this.setLineWidth(lineWidth);
		// Converts the centre and radius into the bounding box that strokeOval needs, so centre
		// (10,10) with radius 5 gives a 10x10 box at (5,5).
		gc.strokeOval(centre.getX() - radius, centre.getY() - radius, radius * 2, radius * 2);
	}


	protected void strokeOval(PointXY TL, double width, double height, String color, Double lineWidth) {
		this.setStrokeColor(color);
		this.setLineWidth(lineWidth);
		gc.strokeOval(TL.getX(), TL.getY(), width,height);
	}

	protected void strokeText(PointXY XY, String text) {
		// Text is always outlined in black, and that black remains the stroke colour for later
		// calls that pass no colour.
		this.setStrokeColor(VRModelColorEnum.black.toRGBColor().toCSS());
		gc.strokeText( text, XY.getX(), XY.getY());
	}

	
	
	
	
}
