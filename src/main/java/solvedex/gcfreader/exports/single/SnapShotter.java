package solvedex.gcfreader.exports.single;

import solvedex.filemanager.ImageFileHelperJavaFX;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

/**
 * convenience snap pics off widget nodes
 */
public class SnapShotter {

	public final Node canvas;

	public final SnapshotParameters sp;

	// save last image
	WritableImage writableImage;

	/**
	 * Snapshot parameters are the defaults and public, so callers can adjust them before snapping.
	 */
	public SnapShotter(Node c) {
		this.canvas = c;
		this.sp = new SnapshotParameters();
	}

	/**
	 * stores a snapshot of the node to a PNG file
	 * 
	 * @param captureFile
	 * @throws Exception
	 */
	public void snap(File captureFile) throws Exception {
		ImageFileHelperJavaFX.storePNG(getImage(), captureFile);
	}

	/**
	 * takes a snapshot of the node
	 * 
	 * @return the snapshot image
	 */
	public Image getImage() {
		// A new image is taken on every call; the field only keeps the most recent one.
		writableImage = canvas.snapshot(sp, null);
		return writableImage;
	}

}
