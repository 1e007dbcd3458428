package solvedex.tupiai.opencv.pipeline;

import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.opencv.Yolo_InputFiles;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfRect2d;
import org.opencv.core.Rect2d;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.dnn.Dnn;
import org.opencv.dnn.Net;

/**
 * YOLO v3 object detection (Darknet config and weights). Its inference routine also serves the
 * ONNX versions: it reads v3/v5 rows (box, objectness, class scores), v8 rows (box, class
 * scores, transposed) and v10 rows (corners, score, class).
 */
public class YoloV3Element extends YoloAbstractElement {

	/** A loaded network and how frames are fed to it */
	public static class DNNData {
		public final Net dnnNet;
		public final List<String> outBlobNames = new ArrayList<>();
		public final List<String> cocoLabels = new ArrayList<>();
		/** the network's input size in pixels */
		public Size inputSize = YOLO_IMAGE_SIZES.V3.getSize();
		/** pixel values are multiplied by this */
		public double imageScalar = 1.0 / 255.0;
		public float confidenceThreshold = 0.5f;
		public float nmsThreshold = 0.4f;

		/**
		 * @param useOpenCV_or_CUDA run on the CPU with OpenCV, or on the GPU with CUDA
		 */
		public DNNData(Net net, boolean useOpenCV_or_CUDA) {
			dnnNet = net;
			if (useOpenCV_or_CUDA) {
				net.setPreferableBackend(Dnn.DNN_BACKEND_OPENCV);
				net.setPreferableTarget(Dnn.DNN_TARGET_CPU);
			} else {
				net.setPreferableBackend(Dnn.DNN_BACKEND_CUDA);
				net.setPreferableTarget(Dnn.DNN_TARGET_CUDA);
			}
		}

		public void setOutputImageInfo(XYPoint widthHeight, double scalar) {
			inputSize = new Size(widthHeight.x, widthHeight.y);
			imageScalar = scalar;
		}
	}

	@Override
	public DNNData createDNN(Yolo_InputFiles inputs) throws Exception {
		Net net = Dnn.readNetFromDarknet(inputs.V3.CONFIG.getAbsolutePath(), inputs.V3.WEIGHTS.getAbsolutePath());
		return new DNNData(net, inputs.useOpenCSV_or_CUDA);
	}

	@Override
	public void doExecute(Mat originalFrame) {
		doExecute(dnnData, originalFrame, outputRectangles);
	}

	/**
	 * Detects objects in the frame and puts them, after non maximum suppression, in output (in
	 * frame pixels).
	 */
	public static void doExecute(DNNData d, Mat frame, List<Rect2dPlusConfidence> output) {
		output.clear();
		Mat blob = Dnn.blobFromImage(frame, d.imageScalar, d.inputSize, new Scalar(0, 0, 0), true, false);
		d.dnnNet.setInput(blob);
		List<Mat> outs = new ArrayList<>();
		d.dnnNet.forward(outs, d.outBlobNames);

		List<Rect2d> boxes = new ArrayList<>();
		List<Float> scores = new ArrayList<>();
		List<Integer> classes = new ArrayList<>();
		double fx = frame.cols() / d.inputSize.width, fy = frame.rows() / d.inputSize.height;
		for (Mat o : outs) {
			Mat m = o.dims() > 2 ? o.reshape(1, o.size(1)) : o;
			if (m.rows() < m.cols()) {
				Mat t = new Mat();
				Core.transpose(m, t);
				m = t;
			}
			int cols = m.cols();
			float[] row = new float[cols];
			for (int r = 0; r < m.rows(); r++) {
				m.get(r, 0, row);
				double x, y, w, h, score;
				int cls;
				if (cols == 6) {
					// v10: x1, y1, x2, y2, score, class
					score = row[4];
					cls = (int) row[5];
					x = row[0];
					y = row[1];
					w = row[2] - row[0];
					h = row[3] - row[1];
				} else {
					// v8 has no objectness when the scores are one per label
					boolean objectness = cols - 4 != d.cocoLabels.size();
					int first = objectness ? 5 : 4;
					cls = -1;
					score = 0;
					for (int c = first; c < cols; c++) {
						if (row[c] > score) {
							score = row[c];
							cls = c - first;
						}
					}
					if (objectness) score *= row[4];
					x = row[0] - row[2] / 2;
					y = row[1] - row[3] / 2;
					w = row[2];
					h = row[3];
				}
				if (score < d.confidenceThreshold || cls < 0) continue;
				// v3 gives fractions of the frame, the others input pixels
				boolean fractions = Math.abs(row[2]) <= 1.5 && Math.abs(row[3]) <= 1.5;
				double sx = fractions ? frame.cols() : fx, sy = fractions ? frame.rows() : fy;
				boxes.add(new Rect2d(x * sx, y * sy, w * sx, h * sy));
				scores.add((float) score);
				classes.add(cls);
			}
		}
		if (boxes.isEmpty()) return;
		MatOfRect2d mBoxes = new MatOfRect2d();
		mBoxes.fromList(boxes);
		MatOfFloat mScores = new MatOfFloat();
		mScores.fromList(scores);
		MatOfInt indices = new MatOfInt();
		Dnn.NMSBoxes(mBoxes, mScores, d.confidenceThreshold, d.nmsThreshold, indices);
		for (int i : indices.toArray()) output.add(new Rect2dPlusConfidence(boxes.get(i), scores.get(i), classes.get(i)));
	}
}
