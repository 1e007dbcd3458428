package solvedex.scenes;

/**
 * Each setter is called once per geometry as the scene adds it.
 */
public interface ComponentGeometryFactory {
	// input assets are WxH not radius
	public boolean setAsset(ComponentAsset asset);

	public boolean setTrajectory(ComponentTrajectory trajectory);

	public boolean setSurface(SceneSurface surface);

}
