/*
 * Holds an ordered polyline of geo-anchored points for a scene object. setPoints builds it from
 * parallel latitude, longitude and height arrays, and must run before the accessors because the
 * points array starts out null. Each point also carries a pixel position, which getPointAtPixel
 * searches by distance. getBounds copies the points into a list for the shared bounding-box
 * computation.
 */
package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.CoordinateBoundingBox;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.XYPoint;

import java.util.ArrayList;
import java.util.List;

import org.w3c.svg.SVGPoint;

public abstract class AbstractSceneLine extends AbstractSceneObject{
  private ImageAnchorPoint[] points;

  protected AbstractSceneLine(SceneGeometry p, String id, String title, String color) {
	super(p, id, title, color);
}

/**
 * Subclasses can override this to demand more vertices; setPoints rejects any array shorter than
 * the returned count.
 */
protected int minPoints(){
	return 2;
  }

  @Override
  public String toString(){
	  return getID();
  }
  
  public ImageAnchorPoint[] all(){
	  return points;
  }
  
/**
 * lats sets the point count, so lngs and heights need at least as many entries or indexing fails.
 * Each new point takes this line as its parent.
 */
public void setPoints(double[] lats, double[] lngs, double[] heights){
	  if (lats.length < minPoints()){
		  throw new RuntimeException("this object needs at least "+minPoints()+" points "+lats.length); 
	  }
	  points = new ImageAnchorPoint[lats.length ];
	  for (int i=0;i<lats.length;++i){
		points[i] = new ImageAnchorPoint(this, lats[i], lngs[i]);
		points[i].altitude = heights[i];
  	  }
  }
  
  public void setXYPoints(Iterable<SVGPoint> svgP){
	  for(SVGPoint point:svgP){
		  
	  }
  }
  
  /**
   * @return the start
   */
  public ImageAnchorPoint getStart() {
  	return points[0];
  }

  /**
   * @return the end
   */
  public ImageAnchorPoint getEnd() {
  	return points[points.length-1];
  }
  
  private List<ImageAnchorPoint> pointsToArray(){
	  List<ImageAnchorPoint> result = new ArrayList<>();
	  for(ImageAnchorPoint iap:points){
		  result.add(iap);
	  }
	  return result;
  }

  /**
   * Returns the first point in array order whose pixel lies within pixelRadius by straight-line
   * distance, so where points overlap the earlier one wins; returns null when none is close
   * enough.
   */
  public ImageAnchorPoint getPointAtPixel(XYPoint compare, double pixelRadius){
	  for(ImageAnchorPoint p:points){
		  double diff = p.pixel.getDistanceTo(compare).getHypotenuse();
		  if (diff <= pixelRadius){
			  return p;
		  }
	  }
	  return null;
  }
  
  /**
   * 
   * @return the lat/lng bounding box
   */
  public CoordinateBoundingBox getBounds(){
	  List<ImageAnchorPoint> iaps = pointsToArray();
	  return CoordinateObjectComputation.getBounds(iaps);
  }
}
