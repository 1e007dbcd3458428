/*
 * Exercises file manager jobs end to end: an SVG photo drawn onto a canvas, the HTML site export
 * with chart pages, quick reports written as .xlsx and .pptx through BuildTypes, the .eml export
 * of a project's raw count file, and a viewer address built from a station point. report() builds
 * the one-page numeric report that the HTML, .xlsx and .pptx tests share. Plugin and quickReport
 * hand that report to the quick report builders without reading any project. JavaFX is started
 * once per JVM and kept running for the drawing test.
 */
package solvedex.filemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.canvas.Canvas;
import javafx.scene.image.PixelReader;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.KeyGenerator;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.SolveDexProject;
import solvedex.filemanager.countbooks.ReportDocument;
import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.ReportPage;
import solvedex.filemanager.countbooks.TOCDocument;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCElementPage;
import solvedex.filemanager.countbooks.TOCSummarySection;
import solvedex.filemanager.countbooks.export.html.HTMLSiteBuilder;
import solvedex.filemanager.countbooks.plugin.BuildTypes;
import solvedex.filemanager.countbooks.plugin.CountBooksPlugin;
import solvedex.filemanager.countbooks.quickreports.QuickReport;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfreader.config.WebLocalFiles;
import solvedex.gcfreader.exports.single.EmailExportInfo;
import solvedex.project.PsSingleProject;
import solvedex.project.dbimpl.PsSingleProjectDBImpl;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataFilename;

/** Jobs whose worker class the first commit loads by its name. */
class LoadedByNameTest {

	/** A report of one page titled "Counts" holding one element of two series over three intervals. */
	static ReportDocument report(boolean chartOrTable) {
		// The TOC (document, summary section, element page and one fragment) is built first,
		// because the report page and element are made from its page and rule.
		TOCDocument doc = new TOCDocument("doc");
		TOCSummarySection section = new TOCSummarySection(doc, 1);
		doc.add(section);
		TOCElementPage tocPage = section.addElementPage();
		// The chart version is used for HTML, and the table version for the .xlsx and .pptx tests.
		TOCElement rule = chartOrTable ? tocPage.addNumericChartFragment("volumes", false) : tocPage.addNumericTableFragment("volumes", true);
		// Two series, North and South, over x = 0, 1, 2; the loop below sets North to 10, 11, 12
		// and South to 20, 21, 22.
		NumericReportData data = new NumericReportData("volumes", "ST1", new AxisNumericData("Hour", 0, 3, 1, DimensionScale.Interval),
				DimensionScale.Ratio, new String[] { "n", "s" }, new String[] { "North", "South" });
		for (int x = 0; x < 3; x++) {
			data.setValue(0, x, 10 + x);
			data.setValue(1, x, 20 + x);
		}
		ReportDocument result = new ReportDocument(doc);
		ReportPage page = result.addPage(tocPage, 1);
		page.setTitle("Counts");
		ReportElement e = page.addSummaryElement(1, rule);
		e.setNumericReportData(data);
		return result;
	}

	/** SVG photos: TakePhotoController shows the file as a drawing built by SVGToNodeFunction. */
	@Test
	void svgFileShownAsDrawing(@TempDir Path dir) throws Exception {
		File svg = dir.resolve("site.svg").toFile();
		Files.writeString(svg.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"30\">"
				+ "<line x1=\"0\" y1=\"15\" x2=\"40\" y2=\"15\" stroke=\"#ff0000\" stroke-width=\"4\"/></svg>");
		CountDownLatch started = new CountDownLatch(1);
		try {
			// Platform.startup may run only once per JVM; a second call throws
			// IllegalStateException, which here means the toolkit is already up.
			Platform.startup(started::countDown);
		} catch (IllegalStateException alreadyStarted) {
			started.countDown();
		}
		assertTrue(started.await(30, TimeUnit.SECONDS));
		// Keeps the JavaFX thread alive when no window is open, so later tests in the same JVM can
		// still post to it.
		Platform.setImplicitExit(false);
		CompletableFuture<int[]> result = new CompletableFuture<>();
		// FXML loading, the snapshot and the pixel reads must run on the JavaFX thread. The result
		// is handed back through the future, and any failure completes it exceptionally so that
		// get() rethrows instead of timing out.
		Platform.runLater(() -> {
			try {
				FXMLLoader loader = new FXMLLoader(TakePhotoController.class.getResource("TakePhoto.fxml"),
						ResourceBundle.getBundle("solvedex.filemanager.i18n.strings"));
				loader.load();
				TakePhotoController c = loader.getController();
				c.initForDisplay(svg, null);
				// The drawing is taken to be the last child added to the controller's VBox.
				Canvas canvas = (Canvas) c.thisVBOX.getChildren().get(c.thisVBOX.getChildren().size() - 1);
				PixelReader px = canvas.snapshot(null, null).getPixelReader();
				// Pixel (20, 15) is on the 4 px red line at y = 15 and (20, 2) is above it, so the
				// two colours must differ; width and height should match the SVG's 40 × 30.
				result.complete(new int[] { (int) canvas.getWidth(), (int) canvas.getHeight(), px.getArgb(20, 15), px.getArgb(20, 2) });
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		int[] r = result.get(30, TimeUnit.SECONDS);
		assertEquals(40, r[0]);
		assertEquals(30, r[1]);
		assertTrue(r[2] != r[3], "the line is drawn across the canvas");
	}

	/** CountBooks HTML with the Google chart patch: each page's chart is drawn by the function its head calls, then the page reports it is ready. */
	@Test
	void googleChartPagesCallTheirOwnCharts(@TempDir Path dir) throws Exception {
		HTMLSiteBuilder html = new HTMLSiteBuilder();
		html.options.pageStylesheet = "pagestyles.css";
		html.options.htmlPageTemplateDir = dir.resolve("templates").toFile();
		new File(html.options.htmlPageTemplateDir, "img").mkdirs();
		html.options.setPageTemplateParser(true);
		File index = dir.resolve("out/index.html").toFile();
		index.getParentFile().mkdirs();
		html.export(report(true), index);

		// Page 1 of the report is written as 1.html in the pages folder derived from the index
		// file.
		String page = Files.readString(new File(HTMLSiteBuilder.getPagesDir(index), "1.html").toPath(), StandardCharsets.UTF_8);
		// Captures the generated chart function name, so the head can be checked for a call to
		// that exact function.
		Matcher chart = Pattern.compile("function (drawGoogleChart\\d+)\\(\\)").matcher(page);
		assertTrue(chart.find(), page);
		String head = page.substring(0, page.indexOf("</head>"));
		assertTrue(head.contains(chart.group(1) + "();"), page);
		// The head must also signal readiness, with googleChartsReady() and window.status set to
		// ready_to_print, and load the visualization package.
		assertTrue(head.contains("googleChartsReady();") && head.contains("window.status = 'ready_to_print'"), page);
		assertTrue(head.contains("google.load(\"visualization\""), page);
		assertTrue(page.contains("\"North\"") && page.contains("<title>Counts</title>"), page);
	}

	/** A plugin whose merge gives the prepared report, for the quick report outputs that CountBooks builds. */
	static class Plugin extends CountBooksPlugin {
		/**
		 * The report is returned as the merge result, and the template is returned for .pptx
		 * output; the template is null for .xlsx.
		 */
		final ReportDocument report;
		final File template;

		Plugin(ReportDocument report, File template) {
			this.report = report;
			this.template = template;
		}

		@Override
		protected ReportDocument expandAndMerge(TOCDocument doc, GCFileManagerCurrentProject currentProject, Predicate<RawTrafficDataPlusFilenameAndTags> selector,
				DoublePredicate progress, Predicate<Object> feedback, Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> asyncReportCB) {
			// Ignores the TOC, project, selector and callbacks, which lets the tests pass null for
			// them.
			return report;
		}

		@Override
		protected File getPPTXTemplate() {
			return template;
		}
	}

	static QuickReport quickReport(ReportDocument report) {
		// Both build overloads return the prepared report's own TOC, so the builder expands the
		// same TOC that the plugin's merge result came from.
		return new QuickReport() {
			@Override
			public String getTitle() {
				return "Counts";
			}

			@Override
			public TOCDocument build(GCFReaderApplication engine, GCFileManagerCurrentProject project, WebLocalFiles files) {
				return report.getTOC();
			}

			@Override
			public TOCDocument build(GCFileManager gcfm, GCFileManagerCurrentProject project) {
				return report.getTOC();
			}
		};
	}

	/** Quick reports as Excel: a sheet per page with the element's table, values as numbers. */
	@Test
	void quickReportAsExcel(@TempDir Path dir) throws Exception {
		ReportDocument report = report(false);
		File xlsx = dir.resolve("r.xlsx").toFile();
		assertTrue(BuildTypes.xlsx.doPrintQuickReport(null, null, new Plugin(report, null), quickReport(report), xlsx, null, null, null));
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(xlsx))) {
			Sheet sheet = wb.getSheetAt(0);
			// The sheet is named by page number and title, "1 Counts".
			assertEquals("1 Counts", sheet.getSheetName());
			Row head = null;
			// The header row is found by scanning column 1 for North, so the test does not depend
			// on how many rows come before the table.
			for (Row row : sheet)
				if (row.getCell(1) != null && "North".equals(row.getCell(1).toString()))
					head = row;
			assertTrue(head != null, "table header row");
			assertEquals("South", head.getCell(2).getStringCellValue());
			// Three rows below the header is x = 2, and column 2 is South, so the cell holds 20 +
			// 2 = 22, read as a number.
			Cell south2 = sheet.getRow(head.getRowNum() + 3).getCell(2);
			assertEquals(22.0, south2.getNumericCellValue());
		}
	}

	/** Quick reports as PowerPoint: a slide per page with its title and the element's table, added after the template's slides. */
	@Test
	void quickReportAsPowerpoint(@TempDir Path dir) throws Exception {
		File template = dir.resolve("publish_countbook.pptx").toFile();
		// A one-slide template; the report's slides are added after it, giving 2 slides for a
		// one-page report.
		try (XMLSlideShow t = new XMLSlideShow(); java.io.FileOutputStream out = new java.io.FileOutputStream(template)) {
			t.createSlide().createTextBox().setText("Cover");
			t.write(out);
		}
		ReportDocument report = report(false);
		File pptx = dir.resolve("r.pptx").toFile();
		assertTrue(BuildTypes.pptx.doPrintQuickReport(null, null, new Plugin(report, template), quickReport(report), pptx, null, null, null));
		try (XMLSlideShow ppt = new XMLSlideShow(new FileInputStream(pptx))) {
			assertEquals(2, ppt.getSlides().size());
			List<XSLFShape> shapes = ppt.getSlides().get(1).getShapes();
			assertEquals("Counts", ((org.apache.poi.xslf.usermodel.XSLFTextShape) shapes.get(0)).getText());
			XSLFTable table = (XSLFTable) shapes.get(1);
			// 4 rows: the header and one per x value; cell (2, 2) is South at x = 1, so 20 + 1 =
			// 21.
			assertEquals(4, table.getNumberOfRows());
			assertEquals("North", table.getCell(0, 1).getText());
			assertEquals("21", table.getCell(2, 2).getText());
		}
	}

	/** The email export: an .eml named by station, with the project's raw count file attached. */
	@Test
	void emailExportWritesEMLWithTheRawFile(@TempDir Path dir) throws Exception {
		Properties p = new Properties();
		// Points the configuration's storage at the temporary folder.
		p.setProperty("solvedex.storage.path", dir.toFile().getAbsolutePath());
		GCFReaderConfiguration c = new GCFReaderConfiguration();
		c.loadFromProperties(p, e -> { });
		// The database is created before the project is opened on it with the same numbers.
		PsSingleProjectDBImpl.createDB(601, c, new SolveDexProject(0, "C1"), 60000, 1);
		PsSingleProject proj = PsSingleProjectDBImpl.createProject_PartialMigration(601, c, new KeyGenerator(), 60000, 1);
		String rawName = "ST1_202403050000_1.txt";
		File raw = dir.resolve("raw.txt").toFile();
		Files.writeString(raw.toPath(), "raw count data\n");
		// Stores the raw file in the project under the count file name, which exec later looks up.
		proj.counts().postRawCountData(new RawTrafficDataFilename(rawName), raw, true);

		File eml = new EmailExportInfo().exec("GCFReader", proj, rawName, dir.resolve("out").toFile());
		// The .eml is named by the station part of the file name, ST1.
		assertEquals("ST1.eml", eml.getName());
		try (FileInputStream in = new FileInputStream(eml)) {
			MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()), in);
			assertTrue(msg.getSubject().endsWith(rawName));
			Multipart parts = (Multipart) msg.getContent();
			// Two parts: the text body, then the attachment with the original file name and bytes.
			assertEquals(2, parts.getCount());
			assertTrue(parts.getBodyPart(0).getContent().toString().contains("Sent from GCFReader."));
			Part attached = parts.getBodyPart(1);
			assertEquals(rawName, attached.getFileName());
			assertEquals("raw count data\n", new String(attached.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The TfNSW viewer menu item: the map address for the station's point and ID. */
	@Test
	void nswTrafficViewerAddress() throws Exception {
		// The space in the station ID is form-encoded as +, and latitude and longitude go in as
		// given.
		String url = WKExternalTrafficDataServiceEnum.nsw_au.getToURL().apply("T 001", new LatLongCoordinate(-33.87, 151.21));
		assertTrue(url.startsWith("https://"), url);
		assertTrue(url.contains("lat=-33.87") && url.contains("lon=151.21") && url.endsWith("id=T+001"), url);
	}
}
