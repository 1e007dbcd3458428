/*
 * Gives subclasses typed access to the executable, cast to YOLOV10.
 */
package nortetec.yolo;

import nortetec.ffmpeg.CLIExecutableOperation;

public class YOLOOperation extends CLIExecutableOperation {
	protected YOLOV10 yolo() {
		return (YOLOV10) exe;
	}
}
