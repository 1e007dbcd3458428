package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

import java.net.URI;

/**
 * Opens VIDAR plate reading cameras.
 */
public class Get {

	public static VidarCameraConnection createConnection(URI camera) {
		return new VidarCameraConnection(camera);
	}
}
