/*
 * Tests whether a movement between two pixel positions crosses a fixed segment between two anchor
 * points' pixels. Both are turned into slope-intercept lines. A crossing counts only when their
 * intersection falls within the fixed segment's x range and within the movement's y range.
 */
package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.XYPoint;

import java.util.function.BiPredicate;

public class CrossedLineCondition implements BiPredicate<XYPoint,XYPoint>
{
    public XYPoint p1;
    public XYPoint p2;
    public SimpleLineFormula fixedLine;
    
    public CrossedLineCondition(ImageAnchorPoint _p1, ImageAnchorPoint _p2)
    {
      p1 = _p1.getPixel();
      p2 = _p2.getPixel();
      // Ordering the ends by x lets test compare the intersection directly against p1.x to p2.x.
      if (p2.x < p1.x){ //reverse the order
	  XYPoint pp = p1;
	  p1 = p2;
	  p2 = pp;
      }
      // Slope and intercept are computed once here from the pixels as they stand at construction.
      fixedLine = new SimpleLineFormula(p1, p2);
    }

	@Override
	public boolean test(XYPoint P1, XYPoint P2) { //return true if crossed the line
	  SimpleLineFormula lineTest = new SimpleLineFormula(P1, P2);
	  XYPoint intersection = lineTest.getIntersection(fixedLine);
	  if (intersection == null) return false; //no intersection point so no crossing
	  boolean intersectsBetweenThePointsX = intersection.x >= p1.x && intersection.x <= p2.x;
	  if (!intersectsBetweenThePointsX) return false;
	  // Swapping the ends gives a low-to-high y range; for example, a move from (0,10) to (0,2) is
	  // checked against 2 to 10.
	  if (P2.y < P1.y){ //reverse the order to compute Y
		  XYPoint pp = P1;
		  P1 = P2;
		  P2 = pp;
	  }
	  boolean lineIsBetweenP1P2_y = (intersection.y >= P1.y && intersection.y <= P2.y);
	  return lineIsBetweenP1P2_y; 
	}
	
	
  static class SimpleLineFormula{
	  double M;
	  double C;
	  public SimpleLineFormula(){}
	  public SimpleLineFormula(XYPoint p1, XYPoint p2)		{	set(p1, p2);
		}
	  public void set(XYPoint p1, XYPoint p2) {
		double rise = p2.y-p1.y;
		double run = p2.x-p1.x;
		if (run != 0){
		  M = rise/run;
		  C = p2.y - M * p2.x;  
		}
	  }
	  public XYPoint getIntersection(SimpleLineFormula otherLine){
		// Equal slopes mean the lines are parallel or the same, which is reported as no
		// intersection.
		if (M == otherLine.M) return null;
		// For example, y = x (M 1, C 0) against y = -x + 4 gives x = (4 - 0) / (1 + 1) = 2 and y =
		// 2.
		double x = (otherLine.C- C)/(M- otherLine.M);
		double y = getY(x);
		return new XYPoint(x, y);
	  }
	public double getY(double x) {
	    return M * x + C;
	}
	  
  }

}
