/*
 * Holds one scene asset: a position (inherited X/Y), size, rotation, identifiers and a stored
 * lat/lng/height that ComponentScene converts into X/Y.
 */
package solvedex.scenes;

public class ComponentAsset extends ComponentGeometryPoint {
    public String assetClassID;
	public String serialNumber;
	public String label;
	public double width;
	public double length;
	public double rotation;
    protected SceneOrigin origin;
    
    public String color;

    public GeneralShapeEnum generalShape = GeneralShapeEnum.rectangle;
    
    // latitude, longitude, height
	protected final double[] llh = new double [3];

	public ComponentAsset() {
	}
	
	public void setLatLngHeight ( double lat, double lng, double ht) {
	    this.llh[0] = lat;
	    this.llh[1] = lng;
	    this.llh[2] = ht;
	}
	
	/// expects to be set by ComponentScene...
	public double [] toLatLngHeight() {
	    return this.llh;
	}
	
	/**
	 * Treats X/Y as a corner, with length along X and width along Y, so at (10, 4) with length 6
	 * and width 2 the center is (13, 5).
	 */
	public double[] getCenterXY ( ) {
	    double[] result = new double[2];
	    result[0] = this.getX() + this.length / 2;
	    result[1] = this.getY() + this.width / 2;
	    return result;
	}
}
