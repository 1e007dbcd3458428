/*
 * Records detected objects as hidden, class-styled SVG rectangles over a drawing of the scene
 * model, then on close writes an HTML page that plays them back frame by frame. The constructor
 * sizes the SVG from the camera and draws lanes, sidewalks, crossings and stop lines. test and
 * addDetectedObject each add one rectangle and file its element id under the object's frame id.
 * close turns that map into a script with one function per frame, chained in ascending frame
 * order, followed by the SVG and playback buttons. The static printTrajectory separately writes
 * one trajectory's boxes and three path lines to an SVG file.
 */
package solvedex.tupiai.opencv.flows;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.XYArea;
import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.opencv.DetectedObject;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.trajectory.ObjectTrajectory;
import solvedex.tupiai.vrmodel.VRModel;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.opencv.core.Rect2d;
import org.w3c.svg.SVG;
import org.w3c.svg.SVGPolyline;
import org.w3c.svg.SVGPrinter;
import org.w3c.svg.SVGRectangle;

/**
 * Every add must come before close, since close writes out all that was collected; the boolean
 * each add returns tells the caller whether the SVG body is still within maxObjects.
 */
public class LogFileSVGPrinter implements Predicate<DetectedObject>, Closeable {
	private File svgFile;
	private final SVG svg;

	public static class LogFileSVGPrinterOptions {
		public String title;
		/**
		 * The constructor replaces this default with the camera's milliseconds per frame; the
		 * value becomes the starting delay between frames in the page script.
		 */
		public long TIMEOUT_MSECS = 100;

		private int maxObjects;

		public void setFastestSpeed() {
			TIMEOUT_MSECS = 10;
		}

		/**
		 * Only this class can create options; callers change them through the public options
		 * field.
		 */
		private LogFileSVGPrinterOptions() {}
	}

	public final LogFileSVGPrinterOptions options;

	/**
	 * Frame id to the element ids shown in that frame, in the order added; printTimelines turns
	 * each entry into one frame function.
	 */
	private Map<Long, List<Long>> objectsInFrame = new HashMap<>();
	/**
	 * Running count of every rectangle printed, used as the element id only when a detection has
	 * no positive ID; e.g. detections with IDs 7, 9, 0 get ids "7", "9", "3".
	 */
	private long id = 0;
	private void addToObjectsInFrame(long ID, long frameID) {
		List<Long> objs = objectsInFrame.get(frameID);
		if (objs==null) {
			objs = new ArrayList<>();
			objectsInFrame.put(frameID, objs);
		}
		objs.add(ID);
	}

	public LogFileSVGPrinter(File svgFile, VRModel model, int maxObjects) throws FileNotFoundException {
		this.svg = new SVG();
		this.options = new LogFileSVGPrinterOptions();
		this.svgFile = svgFile;

		svg.height = model.getCamera().getHeightPx();
		svg.width  = model.getCamera().getWidthPx();
		options.TIMEOUT_MSECS = model.getCamera().millisecondsPerFrame();
		options.maxObjects	 = maxObjects;

		GeoToSVG g2svg = new GeoToSVG(svg, model);
		g2svg.addPolygons(model.getGeometry().getRoadLanes()	, 1.0, 0.2);
		g2svg.addPolygons(model.getGeometry().getSidewalks()	, 1.0, 0.3);
		g2svg.addPolygons(model.getGeometry().getCrossings()	, 1.0, 0.5);
		g2svg.addLines   (model.getGeometry().getStopLines()	, 2.0);
	}

	static class ConditionEventMarkup {
		public Predicate<DetectedObjectPlusAnalysis> predicate;
		public String className;
		private boolean hasTest() {
			return predicate!=null;
		}
	}

	/**
	 * Builds extra CSS classes by index: "tcx_i" for each positive other-rule confidence, then
	 * "condition_i" for each true condition event, which overwrites tcx_i at the same index.
	 * conditionEvents must be no longer than otherRuleConfidences. E.g. confidences [0.4, 0] and
	 * events [false, true] give classes tcx_0 and condition_1. When an anchor point exists, the
	 * anchor-corrected box replaces the raw bounding box.
	 */
	public boolean addDetectedObject(DetectedObjectPlusAnalysis trajectory) {
		XYArea alternativeBox = null;

		String[] otherClasses = new String[trajectory.source.otherRuleConfidences.length];
		for (int i=0; i<trajectory.source.otherRuleConfidences.length; i++) {
			if (trajectory.source.otherRuleConfidences[i] > 0) {
				otherClasses[i] = "tcx_"+i;
			}
		}
		for (int i=0; i<trajectory.conditionEvents.length; i++) {
			if (trajectory.conditionEvents[i]) {
				otherClasses[i] = "condition_"+i;
			}
		}
		if (trajectory.anchorPoint != null) {
			alternativeBox = trajectory.anchorPoint_CorrectedBox;
		}
		printDetectedObject(trajectory.source, alternativeBox, otherClasses);
		return svg.body.size() <= options.maxObjects;
	}

	/**
	 * Reads only index 0 of otherRuleConfidences, so that array needs at least one element.
	 */
	@Override
	public boolean test(DetectedObject obj) {
		String[] otherClasses = new String[1];
		if (obj.otherRuleConfidences[0] > 0) {
			otherClasses[0] = "tcx_0";
		}
		printDetectedObject(obj, null, otherClasses);
		return svg.body.size() <= options.maxObjects;
	}

	/**
	 * Every rectangle gets class "rect", which the styles hide until the script shows it, plus
	 * "tc_" and the class index, which picks its stroke colour.
	 */
	private void printDetectedObject(DetectedObject obj, XYArea alternativeBox, String[] otherClasses) {
		StringBuilder className = new StringBuilder("rect tc_");
		className.append(obj.classIndex);
		for (String otherClass: otherClasses) {
			if (otherClass != null) {
				className.append(" ");
				className.append(otherClass);
			}
		}
		SVGRectangle rectangle = null;
		if (alternativeBox != null) {
			rectangle = toRect(alternativeBox.x, alternativeBox.y, alternativeBox.width, alternativeBox.height, className.toString());
		} else {
			rectangle = toRect(obj.getBoundingRect(), className.toString());
		}
		id += 1;
		// The element id is what the script's _on looks up, so a positive detection ID ties the
		// rectangle to its frame's playback.
		if (obj.ID > 0) {
			rectangle.ID = Long.toString(obj.ID);
			addToObjectsInFrame(obj.ID, obj.frameID);
		} else {
			rectangle.ID = Long.toString(id);
			addToObjectsInFrame(id, obj.frameID);
		}
		svg.body.add(rectangle);
	}

	private static SVGRectangle toRect(Rect2d rect, String className) {
		return toRect(rect.x, rect.y, rect.width, rect.height, className);
	}

	private static SVGRectangle toRect(double x, double y, double width, double height, String className) {
		SVGRectangle result = new SVGRectangle();
		result.XY.set(x, y);
		result.width = width;
		result.height = height;
		result.className = className;
		result.stroke_width = 1.0;
		return result;
	}

	/**
	 * Only classes tc_0, 1, 2, 3, 5, 7, 10, tcx_0 and condition_0 get rules here; rectangles with
	 * any other class index keep the default stroke.
	 */
	private void printStyles(PrintWriter out) {
		out.println("    .rect {");
		out.println("      visibility: hidden;");
		out.println("      fill-opacity: 0;");
		out.println("    }");
		out.println("    .tc_0 {");
		out.println("      stroke: black;");
		out.println("    }");
		out.println("    .tc_1 {");
		out.println("      stroke: red;");
		out.println("    }");
		out.println("    .tc_2, .tc_3 {");
		out.println("      stroke: blue;");
		out.println("    }");
		out.println("    .tc_5 {");
		out.println("      stroke: brown;");
		out.println("    }"); // bus
		out.println("    .tc_7 {");
		out.println("      stroke: brown;");
		out.println("    }"); // truck
		out.println("    .tc_10 {");
		out.println("      stroke: silver;");
		out.println("    }"); // traffic light
		out.println("    .tcx_0 {");
		out.println("      fill: yellow;");
		out.println("      fill-opacity: 0.8;");
		out.println("    }"); // other
		out.println("    .condition_0 {");
		out.println("      fill: red;");
		out.println("      stroke: yellow;");
		out.println("      fill-opacity: 1.0;");
		out.println("    }"); // condition0
	}


	@Override
	public void close() throws IOException {
		PrintWriter out = new PrintWriter(svgFile);
		out.println("<html>");
		out.println("  <head>");
		out.println("  <style>");
		printStyles(out);
		out.println("  </style>");
		// The script sits in the head, but _playvideo is only called from the script at the end of
		// the body, after the txtlabel div and the SVG elements it looks up exist.
		printTimelines(out);
		out.println("  </head>");
		out.println("<body>");
		if (options.title != null)
			out.println("<h1>"+options.title+"</h1>");
		out.flush();
		try {
			SVGPrinter svgp = new SVGPrinter();
			svgp.print(svg, out);
			out.flush();
			out.println("<div id=\"txtlabel\"></div>");
			out.println("<div>");
			out.println("<button onclick=\"_pausevideo()\">Pause</button>");
			out.println("<button onclick=\"_resumevideo()\">Resume</button>");
			out.println("<button onclick=\"_slowdown()\">Slow Down</button>");
			out.println("<button onclick=\"_speedup()\">Speed Up</button>");
			out.println("</div>");
			out.println("<script>");
			out.println("  _playvideo();");
			out.println("</script>");
			out.println("</body>");
			out.println("</html>");
		} finally {
			out.close();
		}
	}

	/**
	 * Frame ids are sorted so each frame function schedules the next higher frame that has
	 * objects; frames without objects are skipped entirely.
	 */
	private void printTimelines(PrintWriter out) {
		List<Long> frameids = new ArrayList<>();
		frameids.addAll(objectsInFrame.keySet());
		Collections.sort(frameids);

		out.println("  <script>");
		out.println("    var currentlyOn = [];");
		// Index 3 of speedSettings is 100 ms, but the first delay is TIMEOUT_MSECS from options;
		// one _slowdown then sets 500 ms and one _speedup sets 50 ms.
		out.println("    var currentSpeedSetting = 3;");
		out.println("    var speedSettings = [0, 10, 50, 100, 500, 1000];");
		out.println("    var frameLabel = null;");
		out.println("    var nextFrame = null;");
		out.println("    var isPaused = true;");
		out.println("    var TIMEOUT_MSECS = " + options.TIMEOUT_MSECS + ";");
		out.println("    function printFrameLabel(txt) {");
		out.println("      frameLabel.innerHTML = txt;");
		out.println("    }");

		out.println("    function _doSetNextFrame(fn) {");
		out.println("      nextFrame = fn;");
		// While paused the next frame is only remembered; _resumevideo schedules it again.
		out.println("      if (isPaused) return;");
		out.println("      try {"); // a failure to schedule the next frame is ignored
		out.println("        setTimeout(fn, TIMEOUT_MSECS);");
		out.println("      } catch {}");
		out.println("    }");
		out.println("    function _alloff() {");
		out.println("      for (var d=0; d<currentlyOn.length; d++) {");
		out.println("        document.getElementById(currentlyOn[d]).style.visibility = \"hidden\";");
		out.println("      }");
		out.println("      currentlyOn = [];");
		out.println("    }");
		out.println("    function _on(id) {");
		out.println("      document.getElementById(id).style.visibility = \"visible\";");
		out.println("      currentlyOn.push(id);");
		out.println("    }");
		long firstFrame = -1;
		for (int i=0; i<frameids.size(); i++) {
			long frameID = frameids.get(i);
			// The last frame keeps -1, so its function schedules nothing and playback stops there.
			long nextFrameID = -1;
			if (i < frameids.size()-1)
				nextFrameID = frameids.get(i+1);
			if (firstFrame == -1)
				firstFrame = frameID;
			List<Long> objIDs = objectsInFrame.get(frameID);
			printOneFrame(out, frameID, nextFrameID, objIDs);
		}

		out.println("  function _playvideo() {");
		out.println("    nextFrame = frame_"+firstFrame+";");
		out.println("    frameLabel = document.getElementById(\"txtlabel\");");
		out.println("    _resumevideo();");
		out.println("  }");
		out.println("  function _pausevideo() {");
		out.println("    isPaused = true;");
		out.println("  }");
		out.println("  function _resumevideo() {");
		out.println("    if (!isPaused) return;");
		out.println("    isPaused = false;");
		out.println("    _doSetNextFrame(nextFrame);");
		out.println("  }");
		out.println("  function _setspeed(speedsetting) {");
		out.println("    TIMEOUT_MSECS = speedSettings[speedsetting];");
		out.println("    currentSpeedSetting = speedsetting;");
		out.println("  }");
		out.println("  function _slowdown() {");
		out.println("    if (currentSpeedSetting < speedSettings.length-1) _setspeed(currentSpeedSetting+1);");
		out.println("  }");
		out.println("  function _speedup() {");
		out.println("    if (currentSpeedSetting > 0) _setspeed(currentSpeedSetting-1);");
		out.println("  }");
		out.println("  </script>");
	}

	/**
	 * Counts ten frames per second: frame 725 gives 72 seconds, so 1 minute and 12 seconds are
	 * each passed to RawFmtUtils.toPositive2Digit.
	 */
	private String convertFrameToTime(long frameID) {
		long totalseconds = frameID / 10;
		long minutes = totalseconds / 60;
		long seconds = totalseconds - (minutes*60);

		StringBuilder time = new StringBuilder();
		RawFmtUtils.toPositive2Digit((int) minutes, time);
		time.append(':');
		RawFmtUtils.toPositive2Digit((int) seconds, time);
		return time.toString();
	}

	private void printOneFrame(PrintWriter out, long frameID, long nextFrameID, List<Long> objIDs) {
		out.println("  function frame_"+frameID+"() {");
		out.println("    _alloff();");
		out.println("    printFrameLabel('Frame " + frameID + ", Time " + convertFrameToTime(frameID) + "');");
		for (Long objID: objIDs) {
			out.println("    _on("+objID+");");
		}
		if (nextFrameID > -1) {
			out.println("    _doSetNextFrame(frame_"+nextFrameID+");");
		}
		out.println("  }");
	}

	/**
	 * For each detection, adds its box and one point to each of three polylines: box centre, 80%
	 * down the box, and bottom. The first box is green at width 2, later ones black; after the
	 * loop the last box turns red. A one-detection trajectory ends with a single red box, and an
	 * empty one gives no boxes.
	 */
	public static void printTrajectory(ObjectTrajectory trajectory, File svgFile, XYPoint dimensions) throws IOException {
		SVG svg = new SVG();
		svg.width = dimensions.getXAsInt();
		svg.height = dimensions.getYAsInt();

		SVGPolyline poly50 = new SVGPolyline(); poly50.stroke = "blue"; poly50.fill_opacity = 0.0; poly50.stroke_width = 1.0;
		SVGPolyline poly80 = new SVGPolyline(); poly80.stroke = "lightblue"; poly80.fill_opacity = 0.0; poly80.stroke_width = 1.0;
		SVGPolyline poly100= new SVGPolyline(); poly100.stroke= "navy";      poly100.fill_opacity = 0.0; poly100.stroke_width = 1.0;

		SVGRectangle rect = null;
		for (DetectedObjectPlusAnalysis d: trajectory) {
			boolean isFirst = rect==null;
			XYPoint point50 = d.source.getCenterOfBoundingRect();
			poly50.addPoint(point50.x, point50.y);

			XYPoint point80 = d.source.getBoundingRecFractionalPoint(0.5, 0.8);
			poly80.addPoint(point80.x, point80.y);

			XYPoint point100= d.source.getBottomOfBoundingRect();
			poly100.addPoint(point100.x, point100.y);

			rect = toRect(d.source.getBoundingRect(), null);
			if (isFirst) {
				rect.stroke = "green";
				rect.stroke_width = 2.0;
			} else {
				rect.stroke = "black";
				rect.stroke_width = 1.0;
			}
			rect.fill_opacity = 0.0;
			svg.body.add(rect);
		}
		if (rect != null) {
			// make the last one highlighted
			rect.stroke = "red";
			rect.stroke_width = 2.0;
		}

		svg.body.add(poly50);
		svg.body.add(poly80);
		svg.body.add(poly100);
		SVGPrinter.print(svg, svgFile);
	}
}
