/*
 * Shows a 4×4 grid of counts from a VideoSummaryArray in sixteen labels. initialize gathers the
 * injected labels into XY, indexed [x][y] to match the lb_x_y names. toArray builds a summary from
 * detected objects, set writes one category's counts into the grid, and clear blanks it.
 */
package solvedex.filemanager;

import solvedex.tupiai.opencv.VideoSummaryArray;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.vrmodel.VREngineClassifier;
import solvedex.tupiai.vrmodel.VideoPhysicalDetails;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class AIVehicleDetectionVideoSummaryGridController {

	@FXML Label lb_0_0; @FXML Label lb_0_1; @FXML Label lb_0_2; @FXML Label lb_0_3;
	@FXML Label lb_1_0; @FXML Label lb_1_1; @FXML Label lb_1_2; @FXML Label lb_1_3;
	@FXML Label lb_2_0; @FXML Label lb_2_1; @FXML Label lb_2_2; @FXML Label lb_2_3;
	@FXML Label lb_3_0; @FXML Label lb_3_1; @FXML Label lb_3_2; @FXML Label lb_3_3;

	private Label XY[][] = new Label[4][4];

	@FXML
	public void initialize() {
		XY[0][0] = lb_0_0; XY[0][1] = lb_0_1; XY[0][2] = lb_0_2; XY[0][3] = lb_0_3;
		XY[1][0] = lb_1_0; XY[1][1] = lb_1_1; XY[1][2] = lb_1_2; XY[1][3] = lb_1_3;
		XY[2][0] = lb_2_0; XY[2][1] = lb_2_1; XY[2][2] = lb_2_2; XY[2][3] = lb_2_3;
		XY[3][0] = lb_3_0; XY[3][1] = lb_3_1; XY[3][2] = lb_3_2; XY[3][3] = lb_3_3;
	}

	/**
	 * Each detection increments one cell, chosen from its time, bounding-box centre and class
	 * index. An empty list yields an array with nothing incremented.
	 */
	protected static VideoSummaryArray toArray(VideoPhysicalDetails size, VREngineClassifier vc, List<DetectedObjectPlusAnalysis> ods) {
		VideoSummaryArray result = new VideoSummaryArray(size);
		for (DetectedObjectPlusAnalysis o : ods) {
			result.inc(o.source.getTime(), o.source.getCenterOfBoundingRect(), o.source.classIndex);

		}
		return result;
	}

	/**
	 * Needs initialize to have filled XY; each of the sixteen cells shows getTotal for category t
	 * at that x and y.
	 */
	public void set(VideoSummaryArray value, VideoSummaryArray.PedCarTruck t) {
		for (int x=0; x<4; x++) {
			for (int y=0; y<4; y++) {
				int count = value.getTotal(t, x,y);
				XY[x][y].setText(Integer.toString(count));

			}
		}

	}

	/**
	 * Setting null text leaves the labels empty rather than showing 0.
	 */
	public void clear() {
		for (int x=0; x<4; x++) {
			for (int y=0; y<4; y++) {
				XY[x][y].setText(null);
			}
		}
	}

}
