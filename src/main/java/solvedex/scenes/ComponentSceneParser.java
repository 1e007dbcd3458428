package solvedex.scenes;

import java.io.File;

/**
 * Implementations build the whole scene from one file.
 */
public interface ComponentSceneParser {
	/**
	 * Parses a scene file into a {@link ComponentScene}.

	 * @param file
	 * @param production Factory notified of each added geometry. Can be null.
	 * @return
	 * @throws Exception
	 */
	public ComponentScene parseScene( File file, ComponentGeometryFactory production ) throws Exception ;
}
