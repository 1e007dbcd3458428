/*
 * Builds SVG drawings of reference and measured tracks as circles, and for some tracks connecting
 * lines, sized to the screen dimensions. Calls chain on one accumulating helper until saveAndClear
 * writes it out and starts a fresh drawing, so one instance can produce several files.
 */
package solvedex.tupiai.trackmatching;

import solvedex.gcfreader.exports.multi.SVGWriterHelper;
import solvedex.traffic.formats.XYPoint;

import java.io.File;

/**
 * Draws measured and reference tracks into an SVG file.
 */
public class TMSVGOutput {
	SVGWriterHelper helper;
	private final XYPoint screenDimensions;

	public TMSVGOutput(XYPoint screenDimensions) {
		this.screenDimensions = screenDimensions;
		helper = new SVGWriterHelper();
	}


	/**
	 * Outlines the whole screen area with a 10%-opacity fill.
	 */
	public TMSVGOutput addBorder() {
		helper.addRectangle(0, 0, screenDimensions.x, screenDimensions.y, 2.0, "black").fill_opacity = 0.1;
		return this;
	}

	public TMSVGOutput addReference(KinematicXYPointList points) {
		// Passing a maxFrameGap of 0 to printTrack turns off gap highlighting for reference
		// curves.
		return addReference(points, 6, 1);
	}

	public TMSVGOutput addReference(KinematicXYPointList points, int firstRadius, int otherRadius) {
		CircleStyle first = new CircleStyle("lime", "blue", firstRadius);
		CircleStyle other = new CircleStyle("gray", "green", otherRadius);
		printTrack(helper, points, null, first, other, 0, other);
		return this;
	}
	
	/**
	 * The reference is added after the measured tracks, with larger dots than the default
	 * reference style.
	 */
	public TMSVGOutput addMeasuredTracks(Iterable<KinematicXYPointList> tracks, KinematicXYPointList reference, int maxFrameGap) {
		CircleStyle first = new CircleStyle("lime", "green", 4);
		CircleStyle other = new CircleStyle("yellow", "yellow", 1);

		CircleStyle gap = new CircleStyle("black", "red", 4);
		LineStyle lineStyle = new LineStyle();
		lineStyle.borderColor = "gray";
		for(KinematicXYPointList points : tracks) {
			printTrack(helper, points, lineStyle, first, other, maxFrameGap, gap);
		}			
	
		addReference(reference, 4, 2);
		
		return this;
	}

	public TMSVGOutput addMeasured(KinematicXYPointList points, int maxFrameGap) {
		CircleStyle first = new CircleStyle("lime", "green", 8);
		CircleStyle other = new CircleStyle("red", "yellow", 4);

		CircleStyle gap = new CircleStyle("black", "red", 6);
		printTrack(helper, points, null, first, other, maxFrameGap, gap);

		return this;
	}

	public void saveAndClear(File f) throws Exception {
		helper.print(f);
		helper = new SVGWriterHelper();
	}


	/**
	 * Every element must be a KinematicXYPoint because of the cast. The first point uses the first
	 * style. With maxFrameGap 2, a point at frame 9 following frame 5 jumps by 4 and takes the gap
	 * style.
	 */
	private void printTrack(SVGWriterHelper helper, KinematicXYPointList curve, LineStyle lineStyle, CircleStyle first, CircleStyle other, int maxFrameGap, CircleStyle gap) {
		boolean isFirst = true;
		KinematicXYPoint prev = null;
		for (XYPoint xyP : curve) {
			KinematicXYPoint xy = (KinematicXYPoint)xyP;

			if (isFirst) {
				helper.addCircle(xy.getX(), xy.getY(), first.radius, first.borderThickness, first.borderColor, first.fillColor);
				isFirst = false;
			} else {
				// Points after a frame gap larger than maxFrameGap are drawn in the gap style.
				CircleStyle _other = other;
				if (maxFrameGap > 0 && xy.frameID - prev.frameID > maxFrameGap)
					_other = gap;
				helper.addCircle(xy.getX(), xy.getY(), _other.radius, _other.borderThickness, _other.borderColor, _other.fillColor);
				if (lineStyle != null)
					helper.addLine(prev.getX(), prev.getY(), xy.getX(), xy.getY(), lineStyle.borderThickness, lineStyle.borderColor);
			}

			prev = xy;
		}
	}

	static class LineStyle {
		String borderColor;
		int borderThickness = 1;
	}
	static class CircleStyle  extends LineStyle {
		/**
		 * Takes the border colour first and the fill colour second. Border thickness stays at
		 * LineStyle's default of 1.
		 */
		CircleStyle(String bC, String fC, int rad) {
			borderColor = bC;
			fillColor = fC;
			radius = rad;
		}
		int radius;
		String fillColor;
	}
}
