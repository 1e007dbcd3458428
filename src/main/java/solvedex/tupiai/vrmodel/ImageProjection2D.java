/*
 * Projects camera-space 3D points to image pixels. A perspective matrix built from the field of
 * view and the near and far planes maps a point to normalized coordinates. These are scaled to the
 * image, with an aspect correction on x and a flip on y so rows grow downward, and then bent by a
 * radial barrel distortion. convert reports whether the normalized point lies within plus or minus
 * one.
 */
package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.XYPoint;
import solvedex.traffic.formats.XYZPoint;

import java.util.function.Predicate;

/**
 * Projection between a set of 3D coordinates and a 2D image.
 */
public class ImageProjection2D {

  final XYPoint imageDimensions;
  final ProjectionMatrix Mproj;
  final CameraMatrix worldToCamera;
  final BarrelDistortion2D barrelDistort;
  
	public ImageProjection2D(XYPoint imageDimensions, double angleOfViewDeg, double znear, double zfar) {
	  this.Mproj = new ProjectionMatrix();
	  setFieldOfView(angleOfViewDeg, znear, zfar);
	  this.imageDimensions = imageDimensions;
	  this.barrelDistort = new BarrelDistortion2D( imageDimensions);
	  this.worldToCamera = new CameraMatrix(); 
	}

	public double getFieldOfViewAngle(){
		return Mproj.angleOfViewDegrees;
	}
	
	public void setFieldOfViewAngle(double angleDeg){
		// Reuses the current near and far planes, so only the angle changes.
		Mproj.init(angleDeg, Mproj.znear, Mproj.zfar);
	}

	public void setFieldOfView(double angleDeg, double znear, double zfar){
		Mproj.init(angleDeg, znear, zfar);
	}

	public void setBarrelDistortion(double power){
		barrelDistort.power=power;
	}
	public double getBarrelDistortion(){
		return barrelDistort.power;
	}


	static class Matrix44f{
		/**
		 * Starts as the identity. Points multiply as row vectors, so row 3 holds the translation.
		 */
		final double[][] M = new double[][]{{1,0,0,0},{0,1,0,0}, {0,0,1,0}, {0,0,0,1}};
		double  scale;
		
		/**
		 * computes the point
		 * @param in
		 * @param result
		 */
		void multPointMatrix(XYZPoint in, XYZPoint result){
		  result.x = in.x * M[0][0] + in.y * M[1][0] + in.z * M[2][0] + M[3][0]; 
		  result.y = in.x * M[0][1] + in.y * M[1][1] + in.z * M[2][1] + M[3][1]; 
		  result.z = in.x * M[0][2] + in.y * M[1][2] + in.z * M[2][2] + M[3][2]; 
		  // With the projection matrix w equals -z, so dividing performs the perspective divide; a
		  // w of 0 leaves the point undivided.
		  double w = in.x * M[0][3] + in.y * M[1][3] + in.z * M[2][3] + M[3][3]; 
		   
		  // normalize if w is different than 1 (convert from homogeneous to Cartesian coordinates) 
		  if (w != 1 && w != 0) { 
		    result.x/= w; 
		    result.y/= w; 
		    result.z/= w; 
		  } 
		}
	}
	
	
	/**
	 * The perspective projection matrix, built from the field of view and the
	 * near and far clipping planes:
	 *
	 *	S 0 0 0
	 *	0 S 0 0
	 *	0 0 -f/(f-n) -1
	 *	0 0 -f*n/(f-n) 0
	 *
	 * with S = 1/tan(fov * 0.5 * PI/180).
	 */
	static class ProjectionMatrix extends Matrix44f {
		double  angleOfViewDegrees;
		double znear;
		double zfar;
		
		
		private void init(double _angleOfViewDeg, double _znear, double _zfar){
			this.angleOfViewDegrees = _angleOfViewDeg;
			this.znear = _znear;
			this.zfar = _zfar;

			// A 90 degree view gives tan(45°) = 1 and a scale of 1; 60 degrees gives about 1.732,
			// which zooms in.
			scale = 1 / Math.tan(angleOfViewDegrees * 0.5 * Math.PI / 180); 

			M[0][0] = scale;
			M[1][1] = scale;               
			// These send z = -near to 0 and z = -far to 1 after dividing by w = -z.
			M[2][2] = -zfar / (zfar - znear);             
			M[3][2] = -zfar * znear / (zfar - znear);
			M[2][3] = -1;                
			M[3][3] = 0; 		}
	}

	static class CameraMatrix extends Matrix44f {
		public CameraMatrix() {
		}
		
		public void init(double x, double y, double z){
			// Writes only the translation row, leaving the rest as identity.
			M[3] [0] = x; 
			M[3] [1] = y; 
			M[3] [2] = z; 
		}
		
		
	}
	
	/**
	 * A radius of 1 matches the normalized range, so this checks that the projected x and y lie in
	 * [-1, 1].
	 */
	private final IsViablePixel isXYInsideAbsoluteValue = new IsViablePixel(1);

	/**
	 * @param inputs
	 * @param outputPixels
	 */
	public void convert(XYZPoint[] inputs, XYPoint[] outputPixels){
		// outputPixels must be at least as long as inputs and already filled, because each pixel
		// is written in place.
		for(int i=0;i<inputs.length;++i){
			convert(inputs[i], outputPixels[i]);
		}
	}
	/**
	 * @param x
	 * @param y
	 * @param z
	 * @param outputPixels
	 */
	public boolean convert(double x, double y, double z, XYPoint outputPixels){
		XYZPoint input = new XYZPoint();
				input.x = x; input.y = y; input.z = z;
		return convert(input, outputPixels);
	}
	/**
	 * @param inputXZY
	 * @param outputPixels
	 * @return true if the projected point lies within the unit range
	 */
	public boolean convert(XYZPoint inputXZY, XYPoint outputPixels){
		XYZPoint projectedVert = new XYZPoint();
		Mproj.multPointMatrix(inputXZY, projectedVert);
		// For a 1920x1080 image X_SCALE is 0.5625, so normalized x 1 maps to 960 * 1.5625 = 1500
		// and x 0 maps to 960.
		double X_SCALE = imageDimensions.y / imageDimensions.x;
		outputPixels.x = 0.5 * imageDimensions.x * (projectedVert.x * X_SCALE + 1); 
		// y is flipped: normalized 1 gives row 0 and -1 gives the full height.
		outputPixels.y = (1 - ((projectedVert.y + 1 ) * 0.5)) * imageDimensions.y; 
		// Distortion is applied around the image centre after the pixel mapping. The returned flag
		// is still taken from the undistorted projection.
		barrelDistort.accept(outputPixels);
		return isXYInsideAbsoluteValue.test(projectedVert);
	}
	
	private final Predicate<XYPoint> debugViable = new IsViablePixel();
	
	
	public static class IsViablePixel implements Predicate<XYPoint>{
		private final double radius;
		public IsViablePixel(double radius) { this.radius=radius;	}
		
		/**
		 * The default radius of 100000 accepts any pixel within that distance on both axes.
		 */
		public IsViablePixel() {this(100000);}

		@Override
		public boolean test(XYPoint pixels) {
		  if(Math.abs(pixels.y) > radius) return false;  
		  if(Math.abs(pixels.y) < -radius) return false;  
		  if(Math.abs(pixels.x) > radius) return false;  
		  if(Math.abs(pixels.x) < -radius) return false;  
		  return true; 
		}
		
	}
	
	
}
