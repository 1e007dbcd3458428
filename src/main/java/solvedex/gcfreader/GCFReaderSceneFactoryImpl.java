/*
 * Implements the component geometry factory with no behavior: setAsset, setTrajectory and
 * setSurface each ignore their argument and return false.
 */
package solvedex.gcfreader;

import solvedex.scenes.ComponentAsset;
import solvedex.scenes.ComponentGeometryFactory;
import solvedex.scenes.ComponentTrajectory;
import solvedex.scenes.SceneSurface;

public class GCFReaderSceneFactoryImpl implements ComponentGeometryFactory {

	@Override
	public boolean setAsset(ComponentAsset asset) {
		return false;
	}

	@Override
	public boolean setTrajectory(ComponentTrajectory trajectory) {
		return false;
	}

	@Override
	public boolean setSurface(SceneSurface surface) {
		return false;
	}

}
