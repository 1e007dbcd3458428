/*
 * Wraps a Rect2d with a confidence and class index and derives the corner, centre, bottom-centre,
 * fractional points, shifted areas and overlap from it. Every derivation reads the rectangle
 * through getBoundingRect.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.traffic.formats.XYArea;
import solvedex.traffic.formats.XYPoint;

import org.opencv.core.Point;
import org.opencv.core.Rect2d;

public class Rect2dPlusConfidence {
	public final Rect2d boundingRect2;
	public double confidence;
	public int classIndex;
	/**
	 * @return the boundingRect
	 */
	public Rect2d getBoundingRect() {
		return  boundingRect2  ;
	}

	public Rect2dPlusConfidence(Rect2d r, double c,int cI) {
		this.boundingRect2=r;
		this.confidence=c;
		this.classIndex=cI;
	}
	/**
	 * Confidence and class index keep their default of 0.
	 */
	public Rect2dPlusConfidence(double p1x, double p1y, double width, double height) {
		boundingRect2=new Rect2d(p1x,p1y,width,height);
	}
	/**
	 * @return the top left corner
	 */
	public XYPoint tl() {
		Rect2d r=getBoundingRect();
		return new XYPoint(r.x,r.y);
	}

	public XYArea getArea() {
		Rect2d r=getBoundingRect();
		return new XYArea(r.x,r.y,r.width,r.height);
	}

	/**
	 * @param by
	 * @return the bounding rectangle shifted by the given offset
	 */
	public XYArea offset(XYPoint by ) {
		Rect2d r=getBoundingRect();
		return new XYArea(r.x+by.x,r.y+by.y,r.width,r.height);		
	}

	public XYPoint getCenterOfBoundingRect() {
		final Rect2d br = getBoundingRect() ;
		XYPoint result=new XYPoint();
		// A rectangle (10, 20, 40, 30) gives the centre (30, 35).
		result.x=br.x+(br.width/2.0);
		result.y=br.y+(br.height/2.0);
		return result;
	}

	/**
	 * @param b
	 */
	public double getOverlappingArea(Rect2dPlusConfidence b) {
		// Multiplies the overlap along x by the overlap along y: (0,0,10,10) and (5,5,10,10) share
		// 5 by 5, so the result is 25.
		return Rec2dUtils.getOverlappingArea(this.getBoundingRect(), b.getBoundingRect());
	}

	public XYPoint getBoundingRecFractionalPoint(double xFraction, double yFraction) {
		return Rec2dUtils.getFraction(this.getBoundingRect(),xFraction,yFraction);
	}

	public XYPoint getBottomOfBoundingRect() {
		final Rect2d br = getBoundingRect() ;
		XYPoint result=new XYPoint();
		result.x=br.x+(br.width/2.0);
		// Gives the midpoint of the bottom edge: (10, 20, 40, 30) gives (30, 50).
		result.y=br.y+br.height;
		return result;
	}

	/**
	 * @param targetPt
	 * @return true if the point lies inside the bounding rectangle
	 */
	public boolean isInside(XYPoint targetPt) {
		// Rect2d.contains includes the left and top edges but not the right and bottom ones.
		return this.getBoundingRect().contains(new Point(targetPt.x,targetPt.y));
	}
}
