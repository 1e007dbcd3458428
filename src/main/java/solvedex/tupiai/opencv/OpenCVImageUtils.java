/*
 * Static helpers around OpenCV: loading, saving and converting images, drawing text and boxes,
 * building BGR colors and rectangles, and seeking or querying a VideoCapture. SeekGrabFrame
 * combines a seek and a read to fetch one frame as a BufferedImage. VideoCaptureKeyInformation
 * wraps a capture so its properties can be read as numbers.
 */
package solvedex.tupiai.opencv;

import solvedex.traffic.formats.XYPoint;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.videoio.VideoCapture;
import org.opencv.videoio.Videoio;

public class OpenCVImageUtils {
	/**
	 * Only a DetectedObjectPlusFrame yields a frame; any other object, or null, gives null.
	 */
	public static Mat getMat(DetectedObject frame) {
		if(frame instanceof DetectedObjectPlusFrame f)return f.frame; else return null;
	}
	
	public static Mat loadImage(String imagePath) {
		return Imgcodecs.imread(imagePath);	// Load an image using OpenCV
	}

	public static void saveImage(Mat imageMatrix, String targetPath) {
		Imgcodecs.imwrite(targetPath, imageMatrix);
	}
	
	/**
	 * The Mat is encoded to JPEG in memory and then decoded with ImageIO, so the result has lossy
	 * compression applied.
	 */
	public static BufferedImage toImage(Mat image) throws IOException {
		 MatOfByte bytemat = new MatOfByte();
		 Imgcodecs.imencode(".jpg", image, bytemat);
		 InputStream in = new ByteArrayInputStream(bytemat.toArray());
		 try {
			 return ImageIO.read(in);
		 } finally {
			 in.close();
		 }
	}
	
	/**
	 * true draws black text and false draws white. The point is where putText starts the
	 * bottom-left of the text.
	 */
	public static void addText(Mat frame, String text, XYPoint at, boolean blackOrWhite) {
		Scalar color = blackOrWhite? newColor(0,0,0) : newColor(255,255,255);
		Imgproc.putText(frame, text, new Point(at.x,at.y), Imgproc.FONT_HERSHEY_PLAIN, 1.0, color); 
	}
	
	public static void addRectangle(Mat frame, XYPoint at, int widthPx, int heightPx, boolean blackOrWhite, int thickness) {
		Scalar color = blackOrWhite? newColor(0,0,0) : newColor(255,255,255);
		 Rect rect = new Rect(at.getXAsInt(),at.getYAsInt(),widthPx,heightPx);
		 Imgproc.rectangle(frame, rect, color, thickness);
	}
	
	// Add a square with side lengthPx at the given top-left position
	public static void addSquare(Mat frame, XYPoint at, int lengthPx, boolean blackOrWhite, int thickness) {
		addRectangle(frame,at,lengthPx,lengthPx,blackOrWhite,thickness);
	}

	/**
	 * Any input other than a seven-character string starting with '#' gives grey (100,100,100)
	 * instead of an error.
	 */
	public static Scalar newColor(String CSS_Color_RGB) { // #112288
		if(CSS_Color_RGB == null || !CSS_Color_RGB.startsWith("#") || CSS_Color_RGB.length()!=7){
			return new Scalar(100,100,100);
		}
		RGBColor color = RGBColor.fromCSS(CSS_Color_RGB);
		return newColor(color.R,color.G,color.B);
	}
	/**
	 * OpenCV images are BGR by default, so the channels are stored in reverse: newColor(255,0,0)
	 * becomes Scalar(0,0,255), which is red.
	 */
	public static Scalar newColor(int R, int G, int B) {
		return new Scalar(B,G,R);
	}

	/**
	 * Example: center (50,40) with radius 10 gives x 40, y 30, width 20 and height 20. Near an
	 * image edge, x or y can come out negative.
	 */
	public static Rect createSquare(XYPoint center, int radiusPx) {
		Rect result = new Rect();
		result.x = center.getXAsInt()-radiusPx;
		result.y = center.getYAsInt()-radiusPx;
		result.width = 2*radiusPx;
		result.height = 2*radiusPx;
		return result;
	}
	
	//------------------------------------------------------------------------------------------------
	
	/** Return false if failed. */
	public static boolean seekFrame(VideoCapture capture, long frame_no) {
		return capture.set(Videoio.CAP_PROP_POS_FRAMES,frame_no);
	}

	/** Return false if failed. */
	public static boolean seekTime(VideoCapture capture, long msecs) {
		return capture.set(Videoio.CAP_PROP_POS_MSEC,msecs);
	}

	public static SeekGrabFrame newSeekGrabFrame(VideoCapture capture) {
		return new SeekGrabFrame(capture);
	}
	
	public static class SeekGrabFrame {
		private final VideoCapture capture;
		
		private SeekGrabFrame(VideoCapture c) {
			this.capture = c;
		}
		/** As Buffered Image. */
		public BufferedImage nextFrame(long frame_no) throws Exception {
			boolean didSeek = OpenCVImageUtils.seekFrame(capture,frame_no);
			if(!didSeek) return null;
			Mat frame = new Mat();
			boolean didRead = capture.read(frame);
			if(!didRead) return null;
			return OpenCVImageUtils.toImage(frame);
		}
	}


	//-------------------------------------------------------------------------------

	public static VideoCaptureKeyInformation getVideoKeyInformation(VideoCapture c) {
		return new VideoCaptureKeyInformation(c);
	}

	public static class VideoCaptureKeyInformation {
		final VideoCapture capture;

		private VideoCaptureKeyInformation(VideoCapture c) {
			this.capture = c;
		}

		public long getTotalFrames() {
			return (long)capture.get(Videoio.CAP_PROP_FRAME_COUNT);
		}

		public long getCurrentFrame() {
			return (long)capture.get(Videoio.CAP_PROP_POS_FRAMES);
		}

		public long getCurrentTime() {
			return (long)capture.get(Videoio.CAP_PROP_POS_MSEC);
		}

		public double getBitRate() {
			return capture.get(Videoio.CAP_PROP_BITRATE);
		}

		/**
		 * Capture properties are doubles and these getters truncate them, so an FPS of 29.97 is
		 * reported as 29.
		 */
		public int getFPS() {
			double result = capture.get(Videoio.CAP_PROP_FPS);
			return (int)result;
		}
		
		public int getHeightPx() {
			return (int)capture.get(Videoio.CAP_PROP_FRAME_HEIGHT);
		}
		
		public int getWidthPx() {
			return (int)capture.get(Videoio.CAP_PROP_FRAME_WIDTH);
		}
	}
}
