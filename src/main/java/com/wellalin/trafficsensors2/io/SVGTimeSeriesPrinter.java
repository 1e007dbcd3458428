/*
 * Builds an SVG drawing in an SVGWriterHelper, one row per group of timed elements, and writes it
 * to a single file on close. Subclasses call verifyTime first, which anchors the time window at
 * the first object and rejects later ones outside it. They then call addVertical, which draws two
 * track lines, one circle per element and a caption line, and moves to the next row. setMaxMinutes
 * replaces the drawing and clears the window start.
 */
package com.wellalin.trafficsensors2.io;

import solvedex.gcfreader.exports.multi.SVGWriterHelper;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;

import java.io.File;

/**
 * Outputs a time series as SVG to a single page.
 */
public class SVGTimeSeriesPrinter implements AutoCloseable {
	
	public static interface IntervalElement extends TimedObject {
		/**
		 * Track values are either 0 or 1 for A and B sensors
		 * @return track ID
		 */
		public int getTrack();
	}
	
	public static class SVGTimeSeriesPrinterOptions {
		protected long MAX_TIME;
		
		public double XOffset=20.0d, XScale=0.4d;
		public double YOffset=20.0d, YScale=25.0d;
		public double wheelRadius=4.0d, tyreRadius=1.0d;
		public String strokeColor="black";
		public double strokeWidth=0.2d;
		public String fillColor="yellow";
		public String fontSize="0.7em";
		public String channelAColor="red";
		public String channelBColor="blue";
		
		
		private int clusterSpacing=60;
		private int lineWidth=1;
		int LINE_LENGTH=800;
	}

	public final SVGTimeSeriesPrinterOptions options=new SVGTimeSeriesPrinterOptions();
	
	private int clusterID;
	
	protected SVGWriterHelper svg;
	protected long firstTime;
	
	private final File toFile;
	
	public SVGTimeSeriesPrinter(File toFile) {
		this.toFile=toFile;
		setMaxMinutes(60);
	}
	
	public void setMaxMinutes(int mins) {
		// The default of 60 minutes gives 60*60*1000 = 3,600,000 ms.
		options.MAX_TIME = mins*60*1000;
		firstTime=0;
		svg=new SVGWriterHelper();
	}
	
	protected boolean verifyTime(TimedObject obj) {
		// A firstTime of 0 means unset, so the first object becomes the anchor. An object exactly
		// MAX_TIME later is still accepted; only strictly later ones are rejected.
		if (firstTime==0) firstTime=obj.getTime();
		if (obj.getTime()-firstTime>options.MAX_TIME) return false;
		return true;
	}
	
	protected void addVertical(long startTime, 
			int speedKph, int wbasemm,
			Iterable<IntervalElement> intervals) {
		// The row base Y is YOffset+clusterID*clusterSpacing. With the defaults, row 2 puts the
		// track A line at 20+2*60=140 and the track B line one YScale lower, at 165.
		svg.addLine(
			options.XOffset-options.wheelRadius, 
			options.YOffset+clusterID*options.clusterSpacing, 
			options.XOffset+options.LINE_LENGTH, 
			options.YOffset+clusterID*options.clusterSpacing, 
			options.lineWidth, options.channelAColor);
		
		svg.addLine(
			options.XOffset-options.wheelRadius, 
			options.YOffset+clusterID*options.clusterSpacing+1*options.YScale, 
			options.XOffset+options.LINE_LENGTH,
			options.YOffset+clusterID*options.clusterSpacing+1*options.YScale, 
			options.lineWidth, options.channelBColor);

		final int CH_1_DET_OFFSET=0;
		
		for (IntervalElement e : intervals) {
			// Element time is used as given, so with XScale 0.4 and XOffset 20 a time of 100 lands
			// at x=60. A track 1 element sits one YScale below track 0.
			double X = e.getTime();
			if (e.getTrack()==1) X-=CH_1_DET_OFFSET;
			double Y = options.YOffset+clusterID*options.clusterSpacing+e.getTrack()*options.YScale;
			svg.addCircle(
				X*options.XScale+options.XOffset,
				Y, 
				options.wheelRadius, 
				options.tyreRadius, 
				options.strokeColor, 
				options.fillColor);
		}
		
		// The caption starts one wheel diameter left of XOffset, 17 units below the row's track A
		// line.
		svg.addText(
				RawFmtUtils.ISO8601_MSECS_format(startTime).replace('T', ' ')
					+" ["+speedKph+" kph, wbase "+wbasemm+"]", 
				options.XOffset-2.0*options.wheelRadius, 
				options.YOffset+clusterID*options.clusterSpacing+17.0d, 
				options.fontSize, 
				options.strokeColor, 
				options.strokeWidth);
		
		// Incrementing after drawing means the next call draws one clusterSpacing lower.
		clusterID++;
	}

	@Override
	public void close() throws Exception {
		// Nothing reaches toFile until close, so an unclosed printer writes no output.
		svg.print(toFile);
	}

}
