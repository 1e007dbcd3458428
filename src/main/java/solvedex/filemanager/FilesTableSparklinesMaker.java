package solvedex.filemanager;

import solvedex.filemanager.sparklines.SparklinesDrawImage;
import solvedex.filemanager.sparklines.WKSparklines;
import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.RawFmtUtils;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;

/**
 * A thread to serve requests to create sparklines images.
 *
 */
public class FilesTableSparklinesMaker extends Thread {
	/**
	 * Fixed timestamp stamped on placeholder charts, kept apart from the time a real chart was
	 * saved.
	 */
	private final long DUMMY_CHART_TIME;
	private final File tempPNGFile;
	private BiConsumer<Integer, String> callback;
	private GCFMPerformanceMonitor performanceMon;

	FilesTableSparklinesMaker(GCFMPerformanceMonitor performanceMon, final File tempFile) {
		this.setName("SparklineMaker");
		this.tempPNGFile = tempFile;
		this.performanceMon = performanceMon;
		// Month 0 is January when the usual Calendar numbering is followed, so this is 2020-01-01
		// at hour 0.
		DUMMY_CHART_TIME = RawFmtUtils.newGregorianCalendar(2020, 0, 1, 0).getTimeInMillis();
	}

	/**
	 * Callback used to notify the GUI of the queue size and of the chart being processed by this maker.
	 */
	protected void setCallback(BiConsumer<Integer, String> callback) {
		this.callback = callback;
	}

	/**
	 * Here we can override specific options.
	 */
	public final SparklinesDrawImage.SparklinesDimensionOptions options = new SparklinesDrawImage.SparklinesDimensionOptions();

	/**
	 *
	 * @param file The file we are interested in (will be extracted the original file name, will be extracted the proper READER).
	 * @param reportKey The report we are interested in, e.g. AADT.hours.
	 * @return An ImageView of the chart, or of the temporary image while the chart is queued for creation; null on error.
	 */
	public ImageView getImageView(final FilesTableRowWrapper_File file, final WKSparklines reportKey) {
		// Any failure, including a missing project or reports, is swallowed and leads to a null
		// return, so table cells simply stay empty.
		Image img = null;
		try {
			GCFReaderApplicationReports reports = file.getCurrentProject().getReports();
			SparklineChartFile png = new SparklineChartFile(file, reportKey, this, reports);
			// An existing PNG, real or placeholder, is reused as is; a chart is only built when no
			// file exists.
			if (png.exists()) {
				img = new Image(png.toURL());
			} else {
				// The real chart is built later on this thread; until then the cell shows the
				// temporary PNG, and it is not refreshed by this method.
				push(png);
				img = new Image(this.tempPNGFile.toURI().toURL().toString());
			}
		} catch (Exception e) {
		}
		return img != null ? new ImageView(img) : null;
	}

	/**
	 * Model a file supposed to contain the sparklines particular to a 'file view' and to a 'per-station' view.
	 * A sparkline chart is only one report, plotted in a chart. Hence a file is a report key, in the context
	 * of a specific traffic-data-file.
	 *
	 */
	static class SparklineChartFile {
		private final File png;
		private final FilesTableSparklinesMaker maker;
		public final WKSparklines reportKey;
		public final FilesTableRowWrapper file;
		private final GCFReaderApplicationReports reports;

		/**
		 * SparklineChartFile Constructor
		 *
		 * @param f The file we are interested in (will be extracted the original file name, will be extracted the proper READER).
		 * @param rK The report we are interested in, e.g. AADT.hours, etc.
		 */
		private SparklineChartFile(FilesTableRowWrapper f, WKSparklines rK, FilesTableSparklinesMaker m, GCFReaderApplicationReports rP) {
			this.file = f;
			this.maker = m;
			this.reportKey = rK;
			this.reports = rP;
			// The PNG path depends only on the source file and the report key name.
			this.png = reports.getSparklineFile(file.getSrc(), reportKey.name());
		}

		/** 
		 * @return true if this file exists, which means the chart was created on the file system.
		 */
		public boolean exists() {
			return this.png.exists();
		}

		@Override
		public String toString() {
			return reportKey.name() + "/" + png.getName();
		}

		@Override
		public boolean equals(Object other) {
			if (other instanceof SparklineChartFile) {
				SparklineChartFile o = (SparklineChartFile) other;
				// Equality is by report key and PNG name, ignoring case, so push() drops a second
				// request for the same chart. hashCode is not overridden, so hashed collections
				// will not treat equal charts as equal.
				return toString().equalsIgnoreCase(o.toString());
			}
			return false;
		}

		/**
		 * toURL()
		 *
		 * @return the URL of the PNG file
		 * 
		 * @throws MalformedURLException 
		 */
		private String toURL() throws MalformedURLException {
			return this.png.toURI().toURL().toString();
		}

		/**
		 * saveDummyChart()
		 * 
		 * @throws IOException 
		 */
		private javafx.scene.image.Image saveDummyChart() throws IOException {
			// A 10-pixel-wide blank image at the configured canvas height acts as the placeholder.
			WritableImage writableImage = new WritableImage(10, this.maker.options.CANVAS_HEIGHT);
			saveChart(writableImage);
			// Set after saving so the placeholder carries the fixed timestamp instead of the time
			// it was written.
			png.setLastModified(maker.DUMMY_CHART_TIME);
			return writableImage;
		}

		/**
		 * saveChart()
		 * 
		 * @param writableImage 
		 * 
		 * @throws IOException 
		 */
		private RenderedImage saveChart(javafx.scene.image.Image writableImage) throws IOException {
			// The sparkline folder may not exist yet.
			this.png.getParentFile().mkdirs();
			return ImageFileHelperJavaFX.storePNG(writableImage, png);
		}

		/**
		 * createChart()
		 * 
		 * @param nrd
		 * @param platformRunLater 
		 * @param options 
		 * 
		 * @return javafx.scene.image.Image
		 * 
		 * @throws Exception
		 */
		private javafx.scene.image.Image createChart(NumericReportData nrd, boolean platformRunLater, SparklinesDrawImage.SparklinesDimensionOptions options) throws Exception {
			SparklinesDrawImage drawImage = new SparklinesDrawImage();

			/* if this is a line chart, add a vertical line ... */
			if (reportKey.isLineOrBar)
				options.indicatorLineValue = reportKey.getVerticalLine(file);

			SparklinesDrawImage.SparklinesDrawImageResult drawImageResult = drawImage.draw(reportKey, nrd, options);

			/*
			 * If there are no data to draw, we make a transparent chart as a place-holder.
			 */
			if (drawImageResult == null) {
				// The placeholder is also saved, so the next getImageView call finds a file and
				// does not queue this chart again.
				return saveDummyChart();
			}
			
			/*
			 * The snapshot and the saving are either handed to GCFileManager.runLater, or run right here.
			 */
			CanvasTransparentSnapshot snapshot = new CanvasTransparentSnapshot(drawImageResult, this);
			if (platformRunLater) {
				// With the deferred path the image is saved asynchronously and null is returned;
				// the caller cannot tell the save has completed.
				GCFileManager.runLater.accept(snapshot);
			} else {
				snapshot.run();
				return drawImageResult.writableImage;
			}

			// Reached only on the deferred path.
			return null;
		}
	
	} /* SparklineChartFile */

	/**
	 * A Runnable that operates on the buffered image, after having created a SparklinesDrawImage
	 *
	 */
	static class CanvasTransparentSnapshot implements Runnable {
		final SparklinesDrawImage.SparklinesDrawImageResult sl;
		final SparklineChartFile parent;
		Throwable lastError;

		/**
		 * CanvasTransparentSnapshot Constructor
		 *
		 * @param sl
		 */
		CanvasTransparentSnapshot(SparklinesDrawImage.SparklinesDrawImageResult sl, SparklineChartFile p) {
			this.sl = sl;
			this.parent = p;
		}

		@Override
		public void run() {
			long PERF_ID = parent.maker.performanceMon.startAction(this, "run");
			
			// The snapshot comes before the save, so the saved PNG holds the drawn canvas.
			sl.snap(true);

			RenderedImage lastRenderedImage = null;
			try {
				lastRenderedImage = parent.saveChart(sl.writableImage);
			} catch (Exception e) {
				// A save failure is only recorded; the performance action is still ended below.
				lastError = e;
			}

			parent.maker.performanceMon.endAction(PERF_ID);
		}
	} /* CanvasTransparentSnapshot */

	/*
	 * Thread related code (an 'exclusive' stack of all the SparklineChartFile's contained in the GCFileManagerCurrentProject's)
	 */

	/**
	 * A stack (actually, using the ConcurrentLinkedQueue we apply untidy tricks to maintain
	 * the SparklineFile operations "exclusive"),
	 * containing all files whose SparklineChartFile has to be extracted / created.
	 */
	private final ConcurrentLinkedQueue<SparklineChartFile> stackToProcess = new ConcurrentLinkedQueue<>();

	/**
	 * Add this new file (if it is not already there).
	 *
	 * @param png
	 */
	private synchronized void push(SparklineChartFile png) {
		// The contains check and add run under the same lock, so concurrent callers cannot queue a
		// duplicate. contains is a linear scan of the queue.
		if (!stackToProcess.contains(png)) {
			stackToProcess.add(png);
		}
	}

	/**
	 * Returns next file, if any, to process.
	 *
	 * @return A SparklineChartFile, or null if the queue is empty.
	 */
	private synchronized SparklineChartFile pop() {
		// Returns the oldest request, FIFO, despite the "stack" naming.
		return stackToProcess.poll();
	}

	/**
	 * Does nothing: queued files are not removed.
	 *
	 * @param p
	 */
	public synchronized void removeProject(GCFileManagerCurrentProject p) {
	}

	/**
	 * Does nothing: queued files are not removed.
	 *
	 * @param rawFileName
	 */
	public synchronized void removeFile(String rawFileName) {
	}

	/**
	 * Could be considered the thread main() method.
	 */
	@Override
	public void run() {
		// Loops until interrupted, handling at most one chart per pass.
		while (!isInterrupted()) {
			SparklineChartFile next = pop();

			if (next != null) {
				try {
					// Reports the number of requests still waiting after this one was taken.
					callback.accept(stackToProcess.size(), next.reportKey.name() + " " + next.file.getSrc().toStringNoExt());
					loadImage(next);
				} catch (Exception e) {
					// -1 tells the callback that this entry is an error message, not a queue size.
					callback.accept(-1, e.getMessage());
				}
			}

			try {
				// Waits 2 s when idle and 0.5 s between charts, which caps the rate at about two
				// charts per second.
				sleep(next == null ? 2000 : 500);
			} catch (InterruptedException e) {
				// An interrupt during sleep clears the flag, so the loop ends by returning here.
				return;
			}
		}
	}

	/**
	 * Creates the chart of the given file, timing it with the performance monitor.
	 *
	 * @throws Exception
	 */
	private Image loadImage(SparklineChartFile png) throws Exception {
		// The action is not ended if _loadImage throws.
		long PERF_ID = this.performanceMon.startAction(this, "loadImage");

		Image result = _loadImage(png);

		this.performanceMon.endAction(PERF_ID);

		return result;
	}

	private Image _loadImage(SparklineChartFile png) throws Exception {
		/*
		 * We get the report data. If unavailable, we return any place-holder image and
		 * exit.
		 */
		NumericReportData nrd = null;
		try {
			// Any failure to load the report is treated the same as having no data.
			nrd = png.reports.getNumericReport(png.file.getSrc(), png.reportKey.getCountbooksReportKey(), new Properties()).data;
		} catch (Exception e) {
		}

		/* if no report-data are available => return a 'place-holder' image */
		if (nrd == null) {
			png.saveDummyChart();
			return null;
		}

		/* if there are no values for this type of report => return a 'place-holder' image */
		double maxY = nrd.max();

		// A maximum of -Double.MAX_VALUE means nrd holds no values, so a placeholder is saved.
		if (maxY == -Double.MAX_VALUE) {
			png.saveDummyChart();
			return null;
		}

		long PERF_ID = performanceMon.startAction(png, "createChart");

		try {
			// The snapshot is handed to the GUI runner, so this normally returns null and the PNG
			// appears later.
			javafx.scene.image.Image dummyResult = png.createChart(nrd, true /* hand the snapshot to GCFileManager.runLater */, options);
			return dummyResult;
		}finally {
			performanceMon.endAction(PERF_ID);
		}
	}
}
