package com.wellalin.trafficsensors2.io;

import com.wellalin.trafficsensors2.DetectionCluster;
import com.wellalin.trafficsensors2.DetectionEvent;
import com.wellalin.trafficsensors2.DetectionPairing;
import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.w3c.svg.SVG;
import org.w3c.svg.SVGCircle;
import org.w3c.svg.SVGLine;
import org.w3c.svg.SVGPrinter;

/**
 * Prints output clusters, with possible output pairing, to SVG elements within HTML pages. The output
 * may be a single page, or multiple pages.
 * 
 * This formatter consumes output objects.
 */
public class DetectionClusterSVGFilePrinter 
	implements Consumer<DetectionCluster>, AutoCloseable, Function<Iterable<DetectionEvent>, String>
{
	/**
	 * Output pages for the detection clusters. This may be one page or dated pages.
	 */
	static class OutputPage implements AutoCloseable {
		private final PrintWriter out;
		private final CurrentPageMetrics metrics;
		OutputPage(File file, File css, 
			CurrentPageMetrics pageMetrics) throws IOException {
			this.metrics=pageMetrics;
			// The file is opened and the header written in the constructor, so every page starts
			// with the doctype, the style block and an open body before any cluster is printed.
			out=new PrintWriter(file);
			printHeader(css);
		}
		
		public boolean matchDate(long time) {
			long itime = RawFmtUtils.trimDay(time).getTimeInMillis();
			// A page matches only when the event's day, trimmed the same way as in nextPage,
			// equals the date stored in the shared metrics; in single-page mode that date stays 0.
			return itime==metrics.currentPageDate;
		}

		private void printHeader(File css) throws IOException {
			out.println("<!DOCTYPE html>");
			out.println("<html>");
			out.println("<head>");
			out.println("<style>");
			// A null or missing CSS file still yields an empty style element, keeping the header
			// structure fixed.
			if (css!=null && css.exists()) {
				CopyUtils.copyAsText(css, out);
			}
			out.println("</style>");
			out.println("</head>");
			out.println("<body>");
		}

		public void println(String value) {
			out.println(value);
		}

		@Override
		public void close() throws Exception {
			// The footer reports the running total from the shared metrics, so on dated pages each
			// page shows the count across all pages so far, not just its own.
			try {
				out.println("<hr />");
				out.println(metrics.printedClusters+" clusters");
				out.println("</body></html>");
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Paged output metrics
	 */
	public static class CurrentPageMetrics {
		/**
		 * If paging, all the created pages.
		 */
		public final List<String> allPages=new ArrayList<String>();
		
		/**
		 * Count of clusters printed. The output clusters may be filtered, for
		 * example by site;
		 */
		public int printedClusters=0;
		
		/**
		 * If paging, then the current page date value.
		 */
		private long currentPageDate=0;
		
		/**
		 * Gets the next page name as just a plain filename.
		 * 
		 * @param time
		 * @return plain filename.
		 */
		public String nextPage(long time) {
			// Storing the trimmed day here is what matchDate later compares against; a page is
			// named by its day, e.g. a cluster at any time on one day maps to that day's date plus
			// ".html".
			currentPageDate=RawFmtUtils.trimDay(time).getTimeInMillis();
			String result = RawFmtUtils.ISO8601_DATEONLY_format(currentPageDate) + ".html";
			allPages.add(result);
			return result;
		}
	}
	private OutputPage currentPage;

	public final CurrentPageMetrics metrics = new CurrentPageMetrics();
	public final DetectionClusterSVGFilePrinterOptions options;
	
	/**
	 * Options used by the SVG file printer.
	 */
	public static class DetectionClusterSVGFilePrinterOptions {
		/**
		 * Filters applies to the output events (for other printers these would be called
		 * a predicate).
		 */
		private Predicate<DetectionCluster> filter;
		
		/**
		 * Output directory for the output HTML and SVG files.
		 */
		final File svgDir;
		
		/**
		 * HTML style CSS. This can be null, in which case no CSS formatting takes place..
		 */
		final File cssFile;
		
		/**
		 * Output a table of the match matrix values, if non-null. If non-null, this
		 * specifies which of the 'units' values to print.
		 */
		public DetectionClusterMatchMatrixTablePrinter.PrintWhatMatrixValueEnum printMatrixType
			= DetectionClusterMatchMatrixTablePrinter.PrintWhatMatrixValueEnum.kph;
		
		/**
		 * Metric or USC distances.
		 */
		public boolean metricOrUSC = true;
		
		/**
		 * Distance between two sensors in millimetres. This is used by the computing
		 * of the velocity matrix. The value used here must match the sensor real spacing.
		 * Default is 1000 (1m).
		 */
		public double distanceMM=1000;
		
		DetectionClusterSVGFilePrinterOptions(File svgDir, File cssF) {
			this.svgDir=svgDir;
			this.cssFile=cssF;
		}
		
		/**
		 * Output balls (circle events) radius.
		 */
		public int radius=10;
		
		/**
		 * Y spacing between the A and B channels
		 */
		public int Yspacing=130;

		/**
		 * The time scale as ratio  pixels per millisecond (pixels/1000).
		 */
		public double timeScale=1.0d;

		/**
		 * Set the time scale given a specific sensor spacing, the number of assumed pixels
		 * per metre. Note that the scale is in general much less than 1.
		 * @param sensorSpacingM
		 */
		public void setTimeScaleFromSensorSpacing(double sensorSpacingM) {
			// A spacing of 2.0 m gives a scale of 0.5; a spacing of 0 gives an infinite scale.
			this.timeScale = 1.0d / sensorSpacingM;
		}

		/**
		 * Date format used for the cluster time title
		 */
		public SimpleDateFormat dateFormat=RawFmtUtils.simpleDateFormat("EEE MMM dd");

		/**
		 * If true, all clusters go to a single index page; otherwise one page per day.
		 */
		public boolean useOnePage=true;
	}
	
	/**
	 * Constructor with target directory and CSS style file
	 * 
	 * @param svgDir
	 * @param cssF
	 */
	public DetectionClusterSVGFilePrinter(File svgDir, File cssF) {
		this(svgDir, cssF, null);
	}
	
	/**
	 * Constructor adding supply filter.
	 * 
	 * @param svgDir
	 * @param cssF CSS style file
	 * @param filter
	 */
	public DetectionClusterSVGFilePrinter(File svgDir, File cssF,
			Predicate<DetectionCluster> filter) {
		options = new DetectionClusterSVGFilePrinterOptions (svgDir, cssF);
		options.filter=filter;
	}

	/**
	 * Gets the timestamp formatted for the given time. 
	 * @param timeMillis
	 * @return
	 */
	private String getTimestamp(long timeMillis) {
		StringBuilder timeStamp= new StringBuilder();
		timeStamp.append(options.dateFormat.format(timeMillis));
		timeStamp.append(' ');
		timeStamp.append(RawFmtUtils.ISO8601_TIMEONLY_format(timeMillis));
		return timeStamp.toString();
	} 

	@Override
	public void accept(DetectionCluster cluster) {
		// Filtered-out clusters neither open a page nor count towards printedClusters.
		if (options.filter!=null && !options.filter.test(cluster)) return;
		try {
			printCluster(cluster);
		} catch (Exception e) {
			// Checked exceptions are wrapped because Consumer.accept cannot declare them.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Gets the output page for the given time. This may be the current active output page, or if
	 * paging then potentially a new page.
	 * 
	 * @param time
	 * @return
	 * @throws Exception
	 */
	private OutputPage getPage(long time) throws Exception {
		if (options.useOnePage) {
			// Single-page mode writes into index.html, so close must not also write the index
			// listing in this mode.
			if (currentPage==null) currentPage = new OutputPage(getIndexPage(), options.cssFile, metrics);
			return currentPage;
		}
		
		// paged output...
		File file=null;
		if (currentPage==null) {
			file= new File(options.svgDir, metrics.nextPage(time));
			currentPage = new OutputPage(file, options.cssFile, metrics);
			return currentPage;
		}
		// Pages change only when the day changes, so clusters are expected in time order; an
		// earlier day arriving later opens a new page under that day's name and adds a duplicate
		// entry to allPages.
		if (!currentPage.matchDate(time)) {
			// The old page is closed before the next opens so its footer and closing tags are
			// written.
			currentPage.close();
			file = new File(options.svgDir, metrics.nextPage(time));
			currentPage = new OutputPage(file, options.cssFile, metrics);
		}
		return currentPage;
	}

	private void printCluster(DetectionCluster t) throws Exception {
		currentPage=getPage(t.firstTime());
		
		currentPage.println("<h1>"+getTimestamp(t.firstTime())+" #"+t.ID+"</h1>");
		currentPage.println(DetectionClusterPerformanceHTMLPrinter.toString(t, options.metricOrUSC));
		// SVG files are named by the cluster's first time, so two clusters starting in the same
		// millisecond overwrite one another's image.
		File svgFile=new File(options.svgDir, t.firstTime()+".svg");
		printSVG(t, svgFile);
		currentPage.println("<img src=\""+svgFile.getName()+"\" />");
		// The matrix table is skipped for clusters without A/B time pairs.
		if (options.printMatrixType!=null && t.AxB_times.length>0) {
			currentPage.println(DetectionClusterMatchMatrixTablePrinter.toString(
					t, options.distanceMM, options.printMatrixType));
		}
		metrics.printedClusters++;
	}

	private void printSVG(DetectionCluster t, File result) throws Exception {
		double timeScale=options.timeScale;
		// Slow clusters are drawn compressed: below 20 kph the scale is halved, below 30 kph it is
		// three quarters, so their wider spacing still fits.
		if (t.speedKph()<20) timeScale*=0.5;
		else if (t.speedKph()<30) timeScale*=0.75;
		String lines = toString(t, options.radius, options.Yspacing, timeScale);
		// This rebuilds the same path as the result argument, which is not itself used.
		File dataFile=new File(options.svgDir, t.firstTime()+".svg");
		final PrintWriter pw = new PrintWriter(dataFile);
		try {
			pw.println(lines);
		} finally {
			pw.close();
		}
	}
	
	/**
	 * Compute the Y value to use for the given record. The event is assumed to be one
	 * of a matching pair of events from a record cluster. If it is from the A sensor
	 * channel, then the spacing is returned as Y; otherwise the Y output is for the B sensor,
	 * which is two radius values; this allows the channels to be separated from output.
	 * @param e
	 * @param spacing
	 * @param radius
	 * @return
	 */
	private static double getY(DetectionEvent e, double spacing, int radius) {
		// Detector 0 is the A channel, drawn lower at Yspacing; any other detector is drawn at
		// 2*radius.
		return e.detectorID==0?spacing:2*radius;
	}
	
	public static SVG toSVGObject(Iterable<DetectionEvent> events, int radius, double Yspacing, 
		double timeScale)
	{
		ArrayList<DetectionPairing> pairsToPrint=new ArrayList<>();

		SVG svg = new SVG();
		// The height leaves 2*radius of margin above and below the two channel rows.
		svg.viewBox.height=Yspacing + 4*radius;
		// The view starts at -2*radius so a circle at time 0 is not clipped on the left.
		svg.viewBox.min.setX(-2*radius);
		
		for (DetectionEvent e : events) {
			SVGCircle C = new SVGCircle();
			
			// events that were added use a light grey fill, others dark grey...
			C.fill=e.wasAdded()?"#B0B0B0":"#202020";
			if (e.pairing!=null) {
				C.stroke="#90FF90";
				C.stroke_width=4.0d;
				C.r=radius;
			} else {
				C.stroke="red";
				C.stroke_width=4.0d;
				// Unpaired events are drawn 3 units smaller with a red outline so they stand out.
				C.r=radius-3;
			}
			
			C.c.setX(e.offsetTime()*timeScale);

			// A sensor record Y is SPACING; B sensor Y is two radius values.
			C.c.setY(getY(e, Yspacing, radius));
			svg.body.add(C);
			
			// collect pairings from the A sensor events
			if (e.pairing!=null && e.detectorID==0) pairsToPrint.add(e.pairing);

			// The width tracks the largest scaled X; events with negative offsets do not widen it.
			if (C.c.getX()>svg.viewBox.width) svg.viewBox.width=(int)C.c.getX();
		}
		
		// draw lines joining the paired events
		for (DetectionPairing pairing : pairsToPrint) {
			SVGLine ln = new SVGLine();
			ln.stroke_width=3.0d;
			ln.stroke="blue";
			ln.p1.setX(pairing.A.offsetTime()*timeScale);
			ln.p1.setY(getY(pairing.A, Yspacing, radius));
			ln.p2.setX(pairing.B.offsetTime()*timeScale);
			ln.p2.setY(getY(pairing.B, Yspacing, radius));
			svg.body.add(ln);
		}
		
		// Right margin so the last circle is not clipped, e.g. radius 10 adds 40.
		svg.viewBox.width+=4*radius;
		
		svg.height = (int) svg.viewBox.height;
		svg.width = (int) svg.viewBox.width;

		return svg;
	}
	
	@Override
	public String apply(Iterable<DetectionEvent> Esoup) {
		return toString(Esoup);
	}
	
	public static String toString(Iterable<DetectionEvent> events) {
		return toString(events, 10, 200, 1.0d);
	}
	
	public static String toString(Iterable<DetectionEvent> events, int radius, int Yspacing,
			double timeScale) 
	{
		SVG svg = toSVGObject(events, radius, Yspacing, timeScale);
		
		SVGPrinter printer = new SVGPrinter();
		return printer.toString(svg);
	}
	
	/**
	 * Gets the index page for paged output.
	 * 
	 * @return
	 */
	private File getIndexPage() {
		return new File(options.svgDir, "index.html");
	}
	
	/**
	 * Prints the index page for all pages created.
	 * 
	 * @throws Exception 
	 */
	private void printIndex() throws Exception {
		File index = getIndexPage();
		PrintWriter out=new PrintWriter(index);
		out.println("<html>");
		out.println("<body>");
		out.println("<ol>");
		for (String fileName : metrics.allPages) {
			String link = "<a href=\""+fileName+"\">"+fileName+"</a>";
			out.println("<li>"+link+"</li>");
		}
		out.println("</ol>");
		out.println("</body>");
		out.println("</html>");
		out.close();
	}

	@Override
	public void close() throws Exception {
		if (currentPage!=null) currentPage.close();
		// The index is written last from allPages, which lists every dated page opened.
		if (!options.useOnePage) printIndex();
	}

}
