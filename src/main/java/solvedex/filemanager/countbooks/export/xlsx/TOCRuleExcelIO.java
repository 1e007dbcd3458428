/*
 * Turns a report into an Excel workbook, and supplies toRows, the element-to-text-table conversion
 * that the PowerPoint exporter also uses. export creates one sheet per page with the page title in
 * bold on its first row. Each element then gets a blank row, an optional bold title and its rows;
 * cells that parse as numbers are stored as numbers. toRows gets the numeric table through a
 * private subclass of the numeric report printer, whose toTable does the layout.
 */
package solvedex.filemanager.countbooks.export.xlsx;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.countbooks.ReportDocument;
import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.ReportPage;
import solvedex.filemanager.countbooks.export.ReportDocumentExporter;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.NumericReportTextDataPrinter;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.TextReportData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes a report as an Excel workbook: a sheet per page, holding the title and the table of each
 * element on that page.
 */
public class TOCRuleExcelIO implements ReportDocumentExporter {

	/**
	 * Takes no options; nothing has to be set up before export.
	 */
	@Override
	public void init(GCFileManager fileManager, Object options) throws Exception {
	}

	@Override
	public void export(ReportDocument doc, File out) throws Exception {
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			CellStyle bold = wb.createCellStyle();
			Font font = wb.createFont();
			font.setBold(true);
			bold.setFont(font);
			for (ReportPage page : doc) {
				// The page number keeps sheet names apart when titles repeat.
				String title = page.getTitle() != null ? page.getTitle() : "";
				// createSafeSheetName replaces characters Excel forbids and cuts the name to 31
				// characters, so the page number at the front survives the cut.
				Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(page.getPageNumberInDoc() + " " + title));
				int r = 0;
				sheet.createRow(r++).createCell(0).setCellValue(title);
				sheet.getRow(0).getCell(0).setCellStyle(bold);
				for (ReportElement e : page) {
					// Leaves a blank row before each element: row 0 holds the page title, row 1 is
					// blank, row 2 the element title, and its data starts at row 3.
					r++;
					if (e.getTitle() != null) {
						Cell c = sheet.createRow(r++).createCell(0);
						c.setCellValue(e.getTitle());
						c.setCellStyle(bold);
					}
					for (String[] values : toRows(e)) {
						Row row = sheet.createRow(r++);
						for (int i = 0; i < values.length; i++)
							setValue(row.createCell(i), values[i]);
					}
				}
			}
			try (FileOutputStream fos = new FileOutputStream(out)) {
				wb.write(fos);
			}
		}
	}

	private static void setValue(Cell cell, String value) {
		if (value == null)
			return;
		try {
			// Text such as 12.5 becomes a numeric cell that Excel can calculate with. Anything
			// that fails to parse stays text, and null leaves the cell blank.
			cell.setCellValue(Double.parseDouble(value));
		} catch (NumberFormatException notANumber) {
			cell.setCellValue(value);
		}
	}

	/**
	 * The element's data as rows of text: the numeric table as its display options lay it out, then
	 * any text tables, each under its column titles.
	 */
	public static List<String[]> toRows(ReportElement e) {
		List<String[]> rows = new ArrayList<>();
		// The numeric table comes first, laid out by the element's display options.
		if (e.numericData() != null)
			rows.addAll(new TablePrinter(e.getKey()).table(e.getNumericReportDataAndHeader(), e.reportDisplayOpts()));
		if (e.textData != null) {
			for (TextReportData t : e.textData) {
				// A text table with no column titles adds only its rows.
				if (!t.columnTitles.isEmpty())
					rows.add(t.columnTitles.toArray(new String[0]));
				rows.addAll(t.rows);
			}
		}
		return rows;
	}

	/**
	 * Exposes the inherited toTable, so toRows gets the table as rows instead of printed text.
	 */
	private static class TablePrinter extends NumericReportTextDataPrinter {
		TablePrinter(String reportKey) {
			super(reportKey);
		}

		List<String[]> table(NumericReportDataAndHeader d, ReportDisplayOptions opts) {
			return toTable(d, opts);
		}

		@Override
		public void encode(NumericReportDataAndHeader d, ReportDisplayOptions opts, PrintWriter out) {
			// Prints the same table with tab-separated values, one line per row.
			for (String[] row : toTable(d, opts))
				out.println(String.join("\t", row));
		}
	}
}
