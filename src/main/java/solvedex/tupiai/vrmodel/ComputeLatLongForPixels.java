package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.CoordinateBoundingBox;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.XYPoint;

/**
 * Computes the coordinates associated with the pixels of the image
 */
public class ComputeLatLongForPixels {

  private final VRModel vrModel;

  public ComputeLatLongForPixels(VRModel vrModel) {
	this.vrModel = vrModel;
  }
 /**
  * to optimise, examine each grid cell rather than every pixel
  */
  final double GRID_SIZE_METERS = 0.5;
  
  
  
  /**
   * Sets pixels on every polygon vertex as a side effect; cost grows with polygon area divided by
   * the 0.5 m cell area.
   */
  public LatLongScreen computeEXPENSIVE(){

	LatLongScreen result = new LatLongScreen(vrModel.getCamera().dimensions);
	//check each polygon
	for(ScenePolygon poly:vrModel.getGeometry().getAllPolygons()){
	  //walk a grid over the polygon, each cell GRID_SIZE_METERS by GRID_SIZE_METERS
	  computeGrid(poly, result);
	  //convert coordinates to pixels 
	  computeVertices(poly);
	}
  return result;
  }
  

  
  
  /**
   * Writes into the pixel objects held by the polygon points, so later pixel lookups and line
   * tests see these values.
   */
  private void computeVertices(ScenePolygon polygon) {
	for(ImageAnchorPoint point:polygon.all()){
		XYPoint pt = vrModel.toPixels(point);
		point.getPixel().x = pt.x;
		point.getPixel().y = pt.y;	
	}
  }





  /**
   * Walks the bounding box of the polygon from the bottom left, row by row
   * to the north, and records each grid point inside the polygon that maps to a
   * non-negative pixel.
   * @param polygon
   * @param result
   */
  private void computeGrid(ScenePolygon polygon, LatLongScreen result) {
	  // currentPoint is the bottom-left corner object itself and is moved in place, so its value
	  // changes during the walk.
	  CoordinateBoundingBox bounds = polygon.getBounds();
	  LatLongCoordinate currentPoint = bounds.bottomLeft();
	  double startLongitude = currentPoint.getLongitude();
	  LatLongCoordinate topright = bounds.topRight();
	  while (currentPoint.getLatitude() < topright.getLatitude()){
		  // Every row restarts at the western edge before stepping east.
		  currentPoint.setLongitude(startLongitude);
		  while (currentPoint.getLongitude() < topright.getLongitude()){
			XYPoint pt = vrModel.toPixels(currentPoint);
			// Negative pixels are skipped; the polygon test then filters grid points that lie in
			// the bounding box but outside the polygon.
			if ((pt.x>= 0 && pt.y>=0) && polygon.isInsideLatLng.test(currentPoint)){ // if in bounds
			  result.set(polygon, pt, currentPoint, vrModel.getGeometry());  
			}
			currentPoint.moveTo(ChannelDirEnum.e, GRID_SIZE_METERS); 
		  }
		  currentPoint.moveTo(ChannelDirEnum.n, GRID_SIZE_METERS);
	  }
  }

  
}
