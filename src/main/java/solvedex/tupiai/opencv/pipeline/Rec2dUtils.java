package solvedex.tupiai.opencv.pipeline;

import solvedex.traffic.formats.XYPoint;

import org.opencv.core.Rect2d;

public class Rec2dUtils {

	/**
	 * Quick and dirty
	 * 
	 * @param a
	 * @param b
	 * @return the area in which the two rectangles overlap
	 */
	public static double getOverlappingArea(Rect2d a, Rect2d b) {
		final double x=getOverlappingLine(a.x,a.x+a.width,b.x,b.x+b.width);
		final double y=getOverlappingLine(a.y,a.y+a.height,b.y,b.y+b.height);
		// Width and height overlaps multiply; if either is 0 the area is 0.
		return x*y;
	}

	/**
	 * @param p1Left
	 * @param p1Right
	 * @param p2Left
	 * @param p2Right
	 * @return the length in which the two segments overlap, 0 if they don't
	 */
	public static double getOverlappingLine(double p1Left, double p1Right, double p2Left, double p2Right) {
		// Order each segment so that left <= right
		if (p1Left >p1Right) {
			double p=p1Right;
			p1Right=p1Left;
			p1Left=p;
		}
		if (p2Left >p2Right) {
			double p=p2Right;
			p2Right=p2Left;
			p2Left=p;
		}
		// Both ends swap together, so each segment stays intact.
		if (p1Left > p2Left){// make segment 1 the one that starts first
			{
				double p=p2Left;
				p2Left=p1Left;
				p1Left=p;
			}
			{
				double p=p2Right;
				p2Right=p1Right;
				p1Right=p;
			}
		}
		// Segments that only touch give 0 through the final subtraction.
		if (p1Right<p2Left) // no overlap
			return 0;
		if (p1Right>p2Right) // segment 2 lies inside segment 1
			return p2Right-p2Left;
		// Partial overlap: segments 0..10 and 6..15 give 4.
		return p1Right-p2Left;
	}

	/**
	 * @return the point at the given fractions of the rectangle's width and height
	 */
	public static XYPoint getFraction(Rect2d t, double xFraction, double yFraction) {
		// Fractions of 0.5 and 0.5 give the center; 1 and 1 give the bottom-right corner.
		final double X=t.x+(t.width*xFraction);
		final double Y=t.y+(t.height*yFraction);
		return new XYPoint(X,Y);
	}

}
