/*
 * Builds a slide show from a report. openTemplate returns either an empty show or one read from
 * the template file given to init, and export appends one slide per report page before writing to
 * the output file. Each slide is filled from the top down: a running y position moves below the
 * title, each element's table (taken from TOCRuleExcelIO.toRows) and each element's image, so the
 * items do not overlap. Sizes are in the units of the page size.
 */
package solvedex.filemanager.countbooks.export.pptx;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.countbooks.ReportDocument;
import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.ReportPage;
import solvedex.filemanager.countbooks.export.ReportDocumentExporter;
import solvedex.filemanager.countbooks.export.xlsx.TOCRuleExcelIO;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTableRow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;

/**
 * Writes a report as a PowerPoint file: a slide per page with its title, element tables and
 * images, stacked from the top. The slides are added to the template when it exists.
 */
public class PPTXReportDocumentExporter implements ReportDocumentExporter {

	/**
	 * MARGIN pads the slide edges and separates stacked items; ROW_HEIGHT is the height assumed
	 * for one table row when advancing y.
	 */
	private static final double MARGIN = 20, ROW_HEIGHT = 18;

	private File template;

	/** The options are the template file. */
	@Override
	public void init(GCFileManager fileManager, Object options) throws Exception {
		// An options object that is not a File throws ClassCastException here; null means no
		// template.
		this.template = (File) options;
	}

	@Override
	public void export(ReportDocument doc, File out) throws Exception {
		try (XMLSlideShow ppt = openTemplate()) {
			Dimension page = ppt.getPageSize();
			// The content width is the page width less one margin on each side.
			double width = page.getWidth() - 2 * MARGIN;
			for (ReportPage p : doc) {
				XSLFSlide slide = ppt.createSlide();
				double y = MARGIN;
				if (p.getTitle() != null) {
					XSLFTextBox title = slide.createTextBox();
					title.setText(p.getTitle()).setFontSize(24.0);
					title.setAnchor(new Rectangle2D.Double(MARGIN, y, width, 40));
					y += 50;
				}
				for (ReportElement e : p) {
					List<String[]> rows = TOCRuleExcelIO.toRows(e);
					if (!rows.isEmpty()) {
						XSLFTable table = slide.createTable();
						for (String[] values : rows) {
							XSLFTableRow row = table.addRow();
							for (String v : values)
								row.addCell().setText(v != null ? v : "").setFontSize(10.0);
						}
						// The table height is estimated from the row count, so 5 rows take 90; the
						// real row heights are not measured.
						table.setAnchor(new Rectangle2D.Double(MARGIN, y, width, rows.size() * ROW_HEIGHT));
						for (int i = 0; i < table.getNumberOfColumns(); i++)
							table.setColumnWidth(i, width / table.getNumberOfColumns());
						y += rows.size() * ROW_HEIGHT + MARGIN;
					}
					if (e.imageLocalPath != null && new File(e.imageLocalPath).exists()) {
						File img = new File(e.imageLocalPath);
						// Only a name ending in .png is added as PNG; any other extension is added
						// as JPEG.
						XSLFPictureData data = ppt.addPicture(img, img.getName().toLowerCase().endsWith(".png") ? PictureData.PictureType.PNG : PictureData.PictureType.JPEG);
						// Scaled down to the slide width, keeping its shape.
						Dimension d = data.getImageDimension();
						// Images are never scaled up: one 1200 wide on a 680 wide area gets a
						// scale of about 0.57, while one 400 wide stays at 1.
						double scale = Math.min(1.0, width / d.getWidth());
						slide.createPicture(data).setAnchor(new Rectangle2D.Double(MARGIN, y, d.getWidth() * scale, d.getHeight() * scale));
						y += d.getHeight() * scale + MARGIN;
					}
				}
			}
			try (FileOutputStream fos = new FileOutputStream(out)) {
				ppt.write(fos);
			}
		}
	}

	private XMLSlideShow openTemplate() throws Exception {
		if (template == null || !template.exists())
			return new XMLSlideShow();
		try (FileInputStream in = new FileInputStream(template)) {
			return new XMLSlideShow(in);
		}
	}
}
