package solvedex.filemanager;

import java.io.ByteArrayInputStream;

import javafx.scene.image.Image;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Image conversions for the vehicle detection view.
 */
public class AIVehicleDetectionImageUtils {

	/** The OpenCV frame as a JavaFX image (through PNG). */
	public static Image mat2JFXImage(Mat frame) {
		MatOfByte buffer = new MatOfByte();
		Imgcodecs.imencode(".png", frame, buffer);
		return new Image(new ByteArrayInputStream(buffer.toArray()));
	}
}
