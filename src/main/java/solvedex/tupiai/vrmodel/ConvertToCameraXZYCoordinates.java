package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.XYZPoint;

import java.util.function.Function;

/**
 * compute the angle and depth compared with the camera
 */
public class ConvertToCameraXZYCoordinates implements Function<LatLongCoordinate, SphericalCoordinates>{

  private final CameraConfiguration cam;

  /**
   * Package-private; built by the camera with a reference to itself.
   */
  ConvertToCameraXZYCoordinates(CameraConfiguration c) {
    cam = c;
  }

  @Override
  public SphericalCoordinates apply(LatLongCoordinate t) {
	//h is the angle left or right
    SphericalCoordinates result = new SphericalCoordinates();
    
    //the horizontal angle is made relative to the camera's direction
    result.horizontalAngle.setFromAngleBetween(cam, t); 
    // The camera heading is subtracted so 0 means straight ahead.
    result.horizontalAngle.addRadians( - cam.getHorizontalDirRadians());

    //v is the angle up or down
    double hdist = CoordinateObjectComputation.getGreatCircleDistance(cam, t);
    // Height difference uses altitude, so points with unset altitude are compared to the camera
    // altitude as given.
    double vdist = t.altitude - cam.altitude;
    result. setVertical(hdist, vdist);
    // Tilt is subtracted so the vertical angle is relative to where the camera looks.
    result.verticalAngle.addRadians(- cam.getVerticalDirRadians());

    return result;
  }

  public SphericalCoordinates toSphericalCoordinates(XYZPoint geographicXYZ){
	//h is the angle left or right
	SphericalCoordinates result = new SphericalCoordinates();
	   
	//the horizontal angle is made relative to the camera's direction
	result.horizontalAngle.setFromXYPoint(geographicXYZ); 
	result.horizontalAngle.addRadians( - cam.getHorizontalDirRadians());

	//v is the angle up or down
	double hdist = geographicXYZ.getHypotenuse();
	double vdist = geographicXYZ.z - cam.altitude;
	result. setVertical(hdist, vdist);
	result.verticalAngle.addRadians(- cam.getVerticalDirRadians());

	return result;
  }
  
}
