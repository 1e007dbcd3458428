/*
 * Finds moving objects in a video file and saves one bounding box per detected blob, tagged with
 * its frame number, to a CSV. execute reads frames, reports video details and progress to two
 * optional callbacks, and passes each kept frame to doFrame. doFrame resizes the frame, subtracts
 * the background, cleans the mask and turns blob keypoints into square boxes. The subtractor and
 * detector live in config and keep their state across frames and across calls.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.domod.SimpleIncrementCounter;
import solvedex.traffic.formats.XYArea;
import solvedex.tupiai.opencv.OpenCVImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

import org.opencv.core.CvType;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.Size;
import org.opencv.features2d.SimpleBlobDetector;
import org.opencv.features2d.SimpleBlobDetector_Params;
import org.opencv.imgproc.Imgproc;
import org.opencv.video.BackgroundSubtractorMOG2;
import org.opencv.video.Video;
import org.opencv.videoio.VideoCapture;

/**
 * Detects moving blobs in a video using background subtraction and blob detection.
 */
public class MotionDetectionAnalysis implements Runnable {
	public final BlobDetectionAnalysisConfig config = new BlobDetectionAnalysisConfig();
	
	public MotionDetectionAnalysis() {
		// Sets a history of 500 frames, a variance threshold of 50 and shadow detection; a later
		// config.init replaces the subtractor and detector and discards the learned background.
		config.init(500, 50, true);
	}
	/**
	 * Receives the fraction of frames read so far; returning false stops the loop.
	 */
	public  DoublePredicate progress;
	/**
	 * Receives a List<String> describing the video; returning false before processing stops the analysis.
	 */
	public Predicate<Object> feedback;
	public File inputMP4;
	public File outputCSV;
	public BlobDetectionAnalysisOutputCSVFormat format=BlobDetectionAnalysisOutputCSVFormat.boundingboxes;
	
	public boolean shouldContinue(double fraction) {
		if (this.progress!=null)
			return this.progress.test(fraction);
		return true;
	}

	public static enum  BlobDetectionAnalysisOutputCSVFormat{
		boundingboxes {
			@Override
			public void print(PrintWriter out, List<XYAreaPlusFrame> bounding_boxes) {
				for (XYAreaPlusFrame f : bounding_boxes)
					out.println(toString(f));
			}


			// Builds one header-less row per box: frame,x,y,width,height.
			private String toString(XYAreaPlusFrame f) {
				final char DELIM=',';
				StringBuilder result=new StringBuilder();
				result.append(f.frameID);
				result.append(DELIM);
				result.append(f.x);
				result.append(DELIM);
				result.append(f.y);
				result.append(DELIM);
				result.append(f.width);
				result.append(DELIM);
				result.append(f.height);
				return result.toString();
			}
		},
		framesonly{

			@Override
			public void print(PrintWriter out, List<XYAreaPlusFrame> bounding_boxes) {
				long lastFrame=-1;
				for (XYAreaPlusFrame f : bounding_boxes) {
					if (f.frameID!=lastFrame) {
						out.println(f.frameID);
						lastFrame=f.frameID;
					}
				}
			}
			
		};
		
		public abstract void print(PrintWriter out, List<XYAreaPlusFrame> bounding_boxes);
		public void save(File file, List<XYAreaPlusFrame> bounding_boxes) throws FileNotFoundException {
			PrintWriter out = new PrintWriter(file);
			try {
				print(out, bounding_boxes);
			} finally {
				out.close();
			}
		}
	}

	@Override
	public void run() {
		List<XYAreaPlusFrame> bounding_boxes = execute();
		if (outputCSV!=null)
			try {
				// Save errors are printed and swallowed, so run does not throw for them.
				format.save(outputCSV, bounding_boxes);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	private List<String> toInfo(OpenCVImageUtils.VideoCaptureKeyInformation keyInfo) {
		ArrayList<String> result=new ArrayList<>();
		result.add("Width Px:      "+keyInfo.getWidthPx());
		result.add("Height Px:     "+keyInfo.getHeightPx());
		result.add("FPS:           "+keyInfo.getFPS());
		result.add("Total Frames:  "+keyInfo.getTotalFrames());
		result.add("Bitrate:       "+keyInfo.getBitRate());
		result.add("Current Frame: "+keyInfo.getCurrentFrame());
		result.add("Current Time:  "+keyInfo.getCurrentTime());
		return result;
	}
	/**
	 * @return the bounding boxes of the detected blobs, with their frame numbers
	 */
	public List<XYAreaPlusFrame>  execute() {
		List<XYAreaPlusFrame> result = new ArrayList<>();
		VideoCapture capture = new VideoCapture(inputMP4.getAbsolutePath());

		OpenCVImageUtils.VideoCaptureKeyInformation keyInfo =OpenCVImageUtils.getVideoKeyInformation(capture);
		// A false answer stops before any frame is read and returns the empty list; the answer to
		// the second call, after the loop, is ignored.
		if (feedback!=null)
			if (!feedback.test(toInfo(keyInfo)))
				return result;
		keyInfo.getFPS();
		// Used only for the progress fraction, e.g. frame 150 of 300 reports 0.5.
		final long countFrames = keyInfo.getTotalFrames();
		SimpleIncrementCounter frame_no=new SimpleIncrementCounter();
		try {
			Mat originalFrame = new Mat();
			while ((readFrame(capture, originalFrame, config.skipFrames,frame_no)) 
					&& shouldContinue(frame_no.getValue()/(double)countFrames))
				doFrame(originalFrame, frame_no.getValue(), result);
			if (feedback!=null)
				feedback.test(toInfo(keyInfo));
		} finally {
			capture.release();
		}
		
		return result;
	}
	private boolean readFrame(VideoCapture capture, Mat originalFrame, int skipFrames, SimpleIncrementCounter frame_no) {
		boolean result=false;
		// Reads skipFrames images and keeps only the last: with 3 the counter rises by 3 and only
		// the third image is analysed. A failed read ends the video, and a skipFrames below 1
		// reads nothing.
		for (int i=0; i <skipFrames;i++) {
			result=capture.read(originalFrame);
			frame_no.inc();
			if (!result)
				return false;
		}
		return result;
	}
	/**
	 * @param originalFrame 
	 * @param frame_no 
	 * @param output receives the bounding boxes found in this frame
	 */
	private void doFrame(Mat originalFrame, long frame_no, List<XYAreaPlusFrame> output) {
		// Resize frame if needed
		Mat frame = null;
		// Frames are scaled to 800 by 600 unless they already have that size, so box coordinates
		// are in that resized space.
		if (config.matchesResizeTo(originalFrame)) {
			frame = originalFrame;
		} else {
			frame=new Mat();
			Imgproc.resize(originalFrame, frame, this.config.resizeTo);
		}
		// Apply Background Subtraction
		Mat fg_mask = new Mat();
		// Updates the learned background and writes the foreground mask; MOG2 marks shadows with a
		// grey value.
		config.back_sub.apply(frame, fg_mask);
		// Clean up mask
		Mat kernel =Mat.ones(6, 6, CvType.CV_8UC1);
		Mat cleaned1=new Mat(fg_mask.rows(),fg_mask.cols(), fg_mask.type());
		// Closing fills small holes in moving regions, then opening removes isolated specks, both
		// with the 6 by 6 kernel.
		Imgproc.morphologyEx(fg_mask, cleaned1, Imgproc.MORPH_CLOSE , kernel);
		Mat cleaned2=new Mat(fg_mask.rows(),fg_mask.cols(), fg_mask.type());
		Imgproc.morphologyEx(cleaned1, cleaned2, Imgproc.MORPH_OPEN , kernel);

		// Blob Detection
		MatOfKeyPoint keypoints=new MatOfKeyPoint();//SPECIFIC TO KEY POINTS AS blobs are condensed into keypoints
		config.detector.detect(cleaned2, keypoints);
		for (KeyPoint kp : keypoints.toArray()) {
			// A keypoint's size is its diameter, so the square is centred on it: a point at (100,
			// 50) with size 20 gives x 90, y 40 and sides of 20.
			int x=(int) (kp.pt.x -  (kp.size / 2.0f));
			int y=(int) (kp.pt.y -  (kp.size /2.0f));
			int w=(int)(kp.size);
			int h=(int) (kp.size);
			XYAreaPlusFrame area=new XYAreaPlusFrame(x, y, w, h, frame_no);
			output.add(area);
		}
	}
	public static class XYAreaPlusFrame extends XYArea {

		public final long frameID;

		XYAreaPlusFrame(double x, double y, double width, double height, long frameID) {
			super(x, y, width, height);
			this.frameID=frameID;
		}
	}
	/**
	 * init must run before doFrame, since only init creates the detector and the subtractor.
	 */
	public static class BlobDetectionAnalysisConfig{
		SimpleBlobDetector detector;
		BackgroundSubtractorMOG2 back_sub;
		public int skipFrames=1;
		/*
		 * Size is {width, height}
		 */
		private Size resizeTo=new Size(800, 600);

		/**
		 * @param frame
		 * @return true if the frame already has the resizeTo dimensions
		 */
		private boolean matchesResizeTo(Mat frame) {
			// Size holds width then height, so rows are checked against height.
			if (frame.rows()!=resizeTo.height)  
				return false;
			if (frame.cols()!=resizeTo.width )  
				return false;
			return true;
		}
		public void init(int history, double varThreshold, boolean detectShadows) {
			back_sub = Video.createBackgroundSubtractorMOG2(history, varThreshold, detectShadows);

			SimpleBlobDetector_Params params=new SimpleBlobDetector_Params();
			// Blobs must cover 5 to 10000 pixels of the mask; circularity and convexity are
			// ignored, and inertia keeps its default bounds.
			params.set_filterByArea(true);
			params.set_minArea(5);
			params.set_maxArea(10000);
			params.set_filterByCircularity(false);
			params.set_filterByConvexity(false);
			params.set_filterByInertia(true);	
			detector = SimpleBlobDetector.create(params);
		}
	}
	
	
}
