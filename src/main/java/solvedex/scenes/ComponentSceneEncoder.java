/*
 * Contract for writing a whole scene out, either to a file or to an open writer.
 */
package solvedex.scenes;

import java.io.File;
import java.io.PrintWriter;

public interface ComponentSceneEncoder {
	public void writeScene(ComponentScene scene, File file) throws Exception;

 	public void writeScene(ComponentScene scene, PrintWriter out) throws Exception;
}
