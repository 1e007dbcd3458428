package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.CoordinateAngle;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.XYPoint;

/**
 * The camera position is the inherited lat/lng; its horizontal direction is the inherited
 * direction field, in radians.
 */
public class CameraConfiguration extends LatLongCoordinate{
  private static final long serialVersionUID = 1L;
  public final ConvertToCameraXZYCoordinates angleAndDistanceComputer;
  private final SceneGeometry parent;
  protected String ID; //unique ID of this camera
  
  
  /**
   * The angle computer is created last because it keeps a reference to this camera.
   */
  public CameraConfiguration(SceneGeometry p, int widthPx, int heightPx) {
	parent = p;
	dimensions.x = widthPx;
	dimensions.y = heightPx;
	angleAndDistanceComputer = new ConvertToCameraXZYCoordinates(this);
  }

  public String getID(){
	  return ID;
  }
  
  public double FOV = 90d;
  public double barrelDistortion = 1d;
  public double near = 0.3d;
  public double far = 100d;
  public final XYPoint xyAdjust = new XYPoint();
  public double FPS;
  
  /**
   * 
   * @return the time in milliseconds per one frame, rounded, or 0 if FPS is not set
   */
  public long millisecondsPerFrame(){
	  if (FPS==0) return 0;
	  // 25 FPS gives 1000/25 = 40 ms; 30 FPS gives 33.33, rounded to 33.
	  return Math.round(1000d / FPS);
  }
  
  public final XYPoint dimensions = new XYPoint();

  
  /**
   * @return the direction in radians
   */
  public double getHorizontalDirRadians() {
	return super.direction;
  }

  /**
   * @param value the direction in radians
   */
  public void setHorizontalDirRadians(double value) {
	super.direction = value;
  }
  
  /**
   * @return the direction in degrees (-180 to 180)
   */
  public double getHorizontalDirDegrees(){
	  CoordinateAngle a = new CoordinateAngle(getHorizontalDirRadians());
	  return convertDegrees(a.toDegrees());
  }

  /**
   * 
   * @return the angle of the vertical direction. 
   */
  public double getVerticalDirRadians() {
	return tiltRad.getRadians();
  }

  /**
   * 
   * @return the angle of the vertical direction. 
   */
  public double getVerticalDirDegrees() {
	return convertDegrees(tiltRad.toDegrees());
  }

  /**
   * 
   * @return the roll angle. 
   */
  public double getRollDirRadians() {
	return rollRad.getRadians();
  }

  /**
   * 
   * @return the roll angle. 
   */
  public double getRollDirDegrees() {
	return convertDegrees(rollRad.toDegrees());
  }
  
/**
 * Folds one turn out of range into -180..180, e.g. 270 becomes -90 and -200 becomes 160; values
 * beyond one extra turn are not fully folded.
 */
private double convertDegrees(double degrees){
  if (degrees > 180){
	return degrees - 360;  
  }
  if (degrees < -180){
	return 360 + degrees;
  }
  return degrees;
}
  
  
  /**
   * Degrees are converted to radians; the horizontal value goes to the inherited direction, the
   * others replace tiltRad and rollRad.
   */
  public void setFacingDir(double horzDeg, double vertDeg, double rollDeg){
	  setHorizontalDirRadians(CoordinateAngle.createFromDegrees(horzDeg).getRadians());
	  tiltRad = CoordinateAngle.createFromDegrees(vertDeg);
	  rollRad = CoordinateAngle.createFromDegrees(rollDeg);
  }

  public int getWidthPx(){
	  return dimensions.getXAsInt();
  }
  public int getHeightPx(){
	  return dimensions.getYAsInt();
  }
  
  /**
   * the angle up/down
   */
  public CoordinateAngle tiltRad = new CoordinateAngle(0d);
  
  /**
   * the roll angle
   */
  public CoordinateAngle rollRad = new CoordinateAngle(0d);
  
}
