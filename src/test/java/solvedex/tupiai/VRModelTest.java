package solvedex.tupiai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.opencv.AIVideoAnalysisContext;
import solvedex.tupiai.opencv.DetectedObjectDecoder;
import solvedex.tupiai.opencv.VRGeometryLoader;
import solvedex.tupiai.opencv.flows.FlowSVGPrinter;
import solvedex.tupiai.opencv.flows.LogFileSVGPrinter;
import solvedex.tupiai.opencv.flows.PerspectiveComputer;
import solvedex.tupiai.vrmodel.CameraConfiguration;
import solvedex.tupiai.vrmodel.ImageAnchorPoint;
import solvedex.tupiai.vrmodel.SceneGeometry;
import solvedex.tupiai.vrmodel.ScenePolygon;
import solvedex.tupiai.vrmodel.VRModel;

/** The VR model of a camera loaded from its folder (camera.svg, geo.kml) and the SVG outputs drawn over it. */
class VRModelTest {

	static String placemark(String name, String data, String geometry) {
		return "<Placemark><name>" + name + "</name>" + (data == null ? "" : "<ExtendedData>" + data + "</ExtendedData>") + geometry + "</Placemark>";
	}

	static String line(String coords) {
		return "<LineString><coordinates>" + coords + "</coordinates></LineString>";
	}

	/** Camera 6 m up at -37.8,144.9 facing north; lane N1 20 to 40 m ahead; stop line N listed before its signal S1. */
	static void cameraFolder(Path dir) throws Exception {
		Files.createDirectories(dir);
		Files.writeString(dir.resolve("geo.kml"), "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
				+ placemark("CAM_C1", "<Data name=\"direction\"><value>0</value></Data>", "<Point><coordinates>144.9,-37.8,6</coordinates></Point>")
				+ placemark("STOP_N", "<Data name=\"signalid\"><value>S1</value></Data>", line("144.89995,-37.79982,0 144.90005,-37.79982,0"))
				+ placemark("SIGNAL_S1", null, "<Point><coordinates>144.9,-37.7998,5</coordinates></Point>")
				+ placemark("LANE_N1", null, line("144.89995,-37.79982,0 144.90005,-37.79982,0 144.90005,-37.79964,0 144.89995,-37.79964,0"))
				+ placemark("TREE_1", null, "<Point><coordinates>144.9,-37.7999,0</coordinates></Point>")
				+ "</Document></kml>");
		// the camera settings as the VR setup screen saves them
		VRModel saved = new VRModel();
		CameraConfiguration c = saved.getCamera();
		c.dimensions.x = 320;
		c.dimensions.y = 240;
		c.FOV = 60;
		c.FPS = 25;
		c.setFacingDir(0, -20, 0);
		c.xyAdjust.x = 3;
		VRGeometryLoader.storeSVG(dir.toFile(), saved.getGeometry());
	}

	@Test
	void cameraFolderLoadsIntoTheModel(@TempDir Path dir) throws Exception {
		cameraFolder(dir);

		AIVideoAnalysisContext ctx = AIVideoAnalysisContext.loadFrom(dir.toFile(), null, true);
		VRModel m = ctx.vrEngine.getVRModel();
		assertEquals(dir.resolve("camera.svg").toFile(), ctx.cameraSVGFile);
		assertNull(ctx.getNNClassNames());
		CameraConfiguration c = m.getCamera();
		assertEquals("C1", c.getID());
		assertEquals(320, c.getWidthPx());
		assertEquals(240, c.getHeightPx());
		assertEquals(60, c.FOV, 1e-9);
		assertEquals(40, c.millisecondsPerFrame());
		assertEquals(-20, c.getVerticalDirDegrees(), 1e-9);
		assertEquals(3, c.xyAdjust.x, 1e-9);
		assertTrue(m.ready());
		SceneGeometry g = m.getGeometry();
		assertSame(g.getSignal("S1"), g.getStopLine("N").signal);
		ScenePolygon lane = g.getRoadLane("N1");
		assertEquals(4, lane.all().length);
		// the lane straight ahead sits around the image's middle column (moved by the 3 px adjustment), its far end higher up
		ImageAnchorPoint[] px = lane.all();
		assertEquals(163, (px[0].getPixel().x + px[1].getPixel().x) / 2, 0.5);
		assertTrue(px[0].getPixel().x < px[1].getPixel().x);
		assertTrue(px[2].getPixel().y < px[0].getPixel().y);
		assertTrue(lane.isInsidePixel.test(new XYPoint(163, 104)));
		// a click on the lane finds its zone through the pixel to lat/long screen
		assertEquals("N1", m.getZone(new XYPoint(163, 104)).getID());
	}

	static final String ROW = ",0.9,0,0,0,0,0,0,0,0";

	/** detected objects log: object 7 in frames 5 and 754, object 8 (flagged by rule 0) in frame 5, an unnumbered one in frame 6 */
	static File objectsLog(Path dir) throws Exception {
		Path log = dir.resolve("objects.txt");
		Files.write(log, java.util.List.of("7,5,0,10,20,30,40,2" + ROW, "8,5,0,100,20,10,10,1,0.8,0.7,0,0,0,0,0,0,0",
				"0,6,0,50,50,4,4,0" + ROW, "7,754,0,12,22,30,40,2" + ROW));
		return log.toFile();
	}

	@Test
	void svgMovieShowsEachFramesBoxesInTurn(@TempDir Path dir) throws Exception {
		cameraFolder(dir);
		VRModel m = AIVideoAnalysisContext.loadFrom(dir.toFile(), null, true).vrEngine.getVRModel();
		File out = dir.resolve("movie.html").toFile();
		LogFileSVGPrinter printer = new LogFileSVGPrinter(out, m, 100);
		try {
			DetectedObjectDecoder.decodeAll(objectsLog(dir), printer);
		} finally {
			printer.close();
		}
		String html = Files.readString(out.toPath());
		// frames play in order at the camera's 25 frames a second, each showing its own boxes
		assertTrue(html.contains("var TIMEOUT_MSECS = 40;"));
		assertTrue(html.contains("function frame_5() {\n    _alloff();\n    printFrameLabel('Frame 5, Time 00:00');\n    _on(7);\n    _on(8);\n    _doSetNextFrame(frame_6);"), html);
		assertTrue(html.contains("printFrameLabel('Frame 754, Time 01:15');\n    _on(7);\n  }"), html);
		assertTrue(html.contains("nextFrame = frame_5;"));
		// the unnumbered object gets a running number; rule 0 marks object 8; the lane and stop line are drawn under the boxes
		assertTrue(html.contains("_on(3);"));
		assertTrue(html.contains("<rect class=\"rect tc_1 tcx_0\" height=\"10\" id=\"8\""), html);
		assertTrue(html.indexOf("<title>Lane N1</title>") < html.indexOf("<rect"));

		// the printer stops the log once the picture holds more than its maximum
		LogFileSVGPrinter small = new LogFileSVGPrinter(dir.resolve("small.html").toFile(), m, 3);
		assertEquals(2, DetectedObjectDecoder.decodeAll(objectsLog(dir), small));
		small.close();
	}

	@Test
	void perspectiveImageMarksWhereObjectsWereSeen(@TempDir Path dir) throws Exception {
		// 17 objects centred on pixel 25,40 and one on 52,52: the average is 9 hits a pixel
		java.util.List<String> lines = new java.util.ArrayList<>(java.util.Collections.nCopies(17, "1,1,0,10,20,30,40,2" + ROW));
		lines.add("2,1,0,50,50,4,4,0" + ROW);
		Path log = Files.write(dir.resolve("objects.txt"), lines);
		PerspectiveComputer computer = new PerspectiveComputer(320, 240);
		DetectedObjectDecoder.decodeAll(log.toFile(), computer);
		File svg = dir.resolve("perspective.svg").toFile();
		new FlowSVGPrinter().printPerspective(computer.pixels, svg);

		String text = Files.readString(svg.toPath());
		assertTrue(text.contains("height=\"240\" width=\"320\""), text);
		// busy pixels are capped at radius 1 and drawn darker; a pixel below an eighth of the average gets a smaller, paler dot
		assertTrue(text.contains("<circle cx=\"25\" cy=\"40\" fill=\"black\" fill-opacity=\"0.9\" r=\"1\"/>"), text);
		assertTrue(text.contains("<circle cx=\"52\" cy=\"52\" fill=\"black\" fill-opacity=\"0.6\" r=\"0.888"), text);
		assertEquals(2, text.split("<circle").length - 1);
	}
}
