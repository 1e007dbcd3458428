/*
 * A latitude/longitude point owned by a scene line that also carries a mutable pixel position.
 * getID and toString combine the owner's data with that pixel and with the distance to the camera,
 * which is reached through the owner's scene geometry.
 */
package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.XYPoint;

public class ImageAnchorPoint extends LatLongCoordinate{
  private static final long serialVersionUID = 1L;
  private final AbstractSceneLine parent;  
  /**
   * getPixel hands out this same object, and callers fill it in through it.
   */
  protected final XYPoint pixel = new XYPoint();
  
  public ImageAnchorPoint(AbstractSceneLine p, double lat, double lng) {
    parent = p;
    super.setLatLng(lat, lng);
  }

  /**
   * @return the parent
   */
  public AbstractSceneLine getParent() {
    return parent;
  }

  /**
   * Only polygon owners yield a zone; any other line type gives null, as getSurfaceType also does.
   */
  public ScenePolygon getZone(){
	  return parent instanceof ScenePolygon?(ScenePolygon)parent:null;
  }
  
  /**
   * @return the surfaceType
   */
  public SurfaceTypeEnum getSurfaceType() {
	if (parent instanceof ScenePolygon){
	  return ((ScenePolygon)parent).surfaceType;
	}
	return null;
  }

  public String getID(){
	// The ID depends on the current integer pixel, so it changes when the pixel is recomputed. Two
	// points of one owner at the same pixel share an ID.
	return parent.getID() + "_" + pixel.getXAsInt() + "_" +pixel.getYAsInt();
  }
  
  
  
  public XYPoint getPixel() {
	return pixel;
  }

  /**
   * 
   * @param pointID id of the other point
   * @return distance between this point and the other
   */
  public double getDistanceToPoint(String pointID) {
   // Resolves the other point by ID through the owning line's scene geometry.
   return this.getDistanceTo(parent.parent.getPoint(pointID));
  }

  /**
   * 
   * @return distance between this point and the camera
   */
  public double getDistanceToCamera() {
   return this.getDistanceTo(parent.parent.getCamera());
  }

  @Override
  public String toString(){
	StringBuilder result = new StringBuilder();
	if (parent instanceof ScenePolygon){
	  result.append(((ScenePolygon)parent).toString());
	  result.append(' ');
	}
	result.append(super.toString()).append(' ').append(getDistanceToCamera());
	return result.toString();
  }

}
