package solvedex.scenes;

public class SceneOrigin extends ComponentGeometryPoint {
	// lat/lng of the scene origin
	public double lat;
	public double lng;

	/**
	 * Returns a new zeroed array each call and ignores the geometry.
	 */
	public double[] computeLatLng(ComponentAsset geometry) {
		double[] result = new double[3];
		return result;
	}
}
