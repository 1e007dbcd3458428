/*
 * Wraps an Apache POI XSSF workbook so callers can build or edit .xlsx files through small helper
 * objects addressed by zero-based row and column numbers. ExcelFileWrapper owns the one workbook,
 * and the sheet, row, style, font and comment wrappers each keep a reference back to it, so they
 * all share its style, font and picture tables. The usual order is: create or open the workbook,
 * get or create sheets, write values, styles, merges, images and comments, recalculate if formulas
 * were set, then saveTo and close. ComputeReference builds A1-style reference and formula text to
 * pass to setCellFormula.
 */
package solvedex.gcfreader.exports;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.poifs.crypt.HashAlgorithm;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Footer;
import org.apache.poi.ss.usermodel.Header;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.SheetVisibility;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbookFactory;

public class ExcelFileWrapper implements Closeable {

	/**
	 * The single workbook every wrapper handed out by this object reads and writes; nothing
	 * replaces it after construction.
	 */
	final XSSFWorkbook wb;
	/**
	 * Cached from the workbook and used by CellStyleWrapper to look up or register data-format
	 * strings.
	 */
	final CreationHelper createHelper;
	
	public ExcelFileWrapper() {
		wb = new XSSFWorkbook();
		createHelper = wb.getCreationHelper();
	}
	
	/**
	 * The whole file is parsed into memory by the XSSFWorkbook constructor, so the input stream
	 * can be closed straight after; the finally block closes it even when parsing throws. The
	 * readOnly argument does not change how the workbook is opened here.
	 */
	public ExcelFileWrapper(File existingFile, boolean readOnly) throws Exception {
		FileInputStream fis = new FileInputStream(existingFile);
		try {
			wb = new XSSFWorkbook(fis);
		} finally {
			fis.close();
		}
		createHelper = wb.getCreationHelper();
	}

	/**
	 * Each call adds a new sheet to the workbook; POI rejects a name that is already in use.
	 */
	public ExcelSheetWrapper createSheet(String name) {
		ExcelSheetWrapper result = new ExcelSheetWrapper(wb.createSheet(name), this);
		return result;
	}
	
	/**
	 * Wrappers are created fresh on each call and hold no state of their own beyond the sheet and
	 * parent, so two wrappers for one sheet act the same.
	 */
	public ExcelSheetWrapper getSheet(int index) {
		XSSFSheet sheet = wb.getSheetAt(index);
		if (sheet == null)
			return null;
		return new ExcelSheetWrapper(sheet, this);
	}
	
	public int getNumberOfSheets() {
		return wb.getNumberOfSheets();
	}

	public ExcelSheetWrapper getSheet(String name) {
		XSSFSheet sheet = wb.getSheet(name);
		if (sheet == null)
			return null;
		return new ExcelSheetWrapper(sheet, this);
	}

	public TestExcelPOIFeatures newTest() {
		return new TestExcelPOIFeatures(this);
	}
	
	/**
	 * Writes a colour chart into a sheet so the IndexedColors palette can be checked by eye in the
	 * saved file.
	 */
	public static class TestExcelPOIFeatures {

		final ExcelFileWrapper wrapper;

		private TestExcelPOIFeatures(ExcelFileWrapper wb) {
			this.wrapper = wb;
		}
		
		/**
		 * Writes one row per IndexedColors value starting at startRow: the swatch cell at startCol
		 * and the colour name one column to the right. Each colour gets a new workbook style, so
		 * the style table grows by one entry per palette colour on each call.
		 */
		public void listColors(ExcelSheetWrapper sheet, int startRow, int startCol) {
			CellStyleWrapper sampleStyle = null;
			int colourCounter = startRow;
			for (IndexedColors indexedColor : IndexedColors.values() ) {
				sampleStyle = wrapper.createCellStyle();
				sampleStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND.ordinal());
				sampleStyle.setFillForegroundColor(indexedColor.getIndex());
				getCell(sheet.sheet, colourCounter, startCol).setCellStyle(sampleStyle.cellstyle);
				getCell(sheet.sheet, colourCounter, startCol+1).setCellValue(indexedColor.toString());
				colourCounter++;
			}
		}
		
		/**
		 * Same get-or-create lookup as the sheet wrapper, but without its row limit.
		 */
		private Cell getCell(XSSFSheet sheet, int rowIndex, int cellIndex) {
			Row row;
			if ((row = sheet.getRow(rowIndex)) == null) {
				row = sheet.createRow(rowIndex);
			}
			Cell cell;
			if ((cell = row.getCell(cellIndex)) == null) {
				cell = row.createCell(cellIndex);
			}
			return cell;
		}
	}

	/**
	 * Exposes the raw POI workbook for features the wrapper does not cover.
	 */
	public XSSFWorkbook __() {
		return wb;
	}
	
	/**
	 * Any exception from closing the workbook is swallowed, so close itself only declares
	 * IOException and never throws it.
	 */
	@Override
	public void close() throws IOException {
		try { wb.close(); } catch (Exception e) {}
	}
	
	/**
	 * Writes the whole workbook; the stream is flushed and closed in finally even when the write
	 * fails, and the workbook stays open for further edits or saves.
	 */
	public void saveTo(File excelFile) throws IOException {
		FileOutputStream fileOut = new FileOutputStream(excelFile);
		try {
			wb.write(fileOut);
		} finally {
			fileOut.flush();
			fileOut.close();
		}
	}

	/**
	 * Evaluates every formula cell and stores the cached results in the workbook, so a saved file
	 * carries computed values for formulas set through setCellFormula.
	 */
	public void recalculate() {
		XSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
	}

	/**
	 * Creates a new workbook style and gives it the number format string, for example a date
	 * pattern for cells written with setCellValueAsDate.
	 */
	public CellStyleWrapper createCellStyleDataFormat(String dataFormat) {
		CellStyleWrapper result = createCellStyle();
		result.setDataFormat(dataFormat);
		return result;
	}
	
	public CellStyleWrapper createCellStyle() {
		return new CellStyleWrapper(this);
	}
	
	/**
	 * Sheet-level helper; all its cell writers go through _getCell with create set, so writing to
	 * a missing row or cell creates it.
	 */
	public static class ExcelSheetWrapper {

		final XSSFSheet sheet;
		private final ExcelFileWrapper parent;

		public @Override String toString() {
			return getName();
		}
		
		public ExcelFileWrapper getWorkbook() {
			return parent;
		}
		
		public XSSFSheet __() {
			return sheet;
		}
		
		public ExcelSheetWrapper(XSSFSheet xssfSheet, ExcelFileWrapper wrapper) {
			this.parent = wrapper;
			this.sheet = xssfSheet;
		}

		/**
		 * Looked up on each call rather than stored, so the index stays correct after sheets are
		 * added, cloned or reordered.
		 */
		public int getIndex() {
			return parent.wb.getSheetIndex(sheet);
		}

		public String getName() {
			return sheet.getSheetName();
		}
		public void setName(String value) {
			int thisSheetID = getIndex();
			parent.wb.setSheetName(thisSheetID, value);
		}

		/**
		 * POI gives the clone a generated name and appends it after the existing sheets; it is
		 * then renamed, which fails if newName is already taken.
		 */
		public ExcelSheetWrapper cloneTo(String newName) {
			int thisSheetID = getIndex();
			XSSFSheet newSheet = parent.wb.cloneSheet(thisSheetID);
			ExcelSheetWrapper result = new ExcelSheetWrapper(newSheet, parent);
			result.setName(newName);
			return result;
		}

		/**
		 * Null arguments leave that part of the print header as it was, so a single section can be
		 * changed alone.
		 */
		public void setPrintHeader(String left, String center, String right) {
			Header header = sheet.getHeader();
			if (center != null)
				header.setCenter(center);
			if (left != null)
				header.setLeft(left);
			if (right != null)
				header.setRight(right);
		}

		public void setPrintFooter(String left, String center, String right) {
			Footer footer = sheet.getFooter();
			if (center != null)
				footer.setCenter(center);
			if (left != null)
				footer.setLeft(left);
			if (right != null)
				footer.setRight(right);
		}
		
		
		public ExcelRowWrapper createRow(int rowID) {
			return new ExcelRowWrapper(rowID, sheet.createRow(rowID), this);
		}
		
		private CreationHelper getCreationHelper() {
			return parent.wb.getCreationHelper();
		}


		/**
		 * Returns a builder; nothing appears on the sheet until CommentWrapper.commit is called.
		 */
		public CommentWrapper openComment(int rowID, int colID) {
			return new CommentWrapper(this, _getCell(rowID, colID, true));
		}


		/**
		 * Sets each lock flag, stores the password bytes (platform default charset) on the sheet
		 * protection element, turns protection on, and also locks the workbook structure, so
		 * sheets cannot be added, removed or moved either.
		 */
		public void lockAll(String password) {
			byte[] pwdBytes = password.getBytes();

			sheet.lockDeleteColumns( true );
			sheet.lockDeleteRows( true );
			sheet.lockFormatCells( true );
			sheet.lockFormatColumns( true );
			sheet.lockFormatRows( true );
			sheet.lockInsertColumns( true );
			sheet.lockInsertRows( true );			
			sheet.getCTWorksheet().getSheetProtection().setPassword(pwdBytes);
			sheet.enableLocking();
			parent.wb.lockStructure();
		}

		/**
		 * POI stores an MD5 hash of the value on the sheet protection instead of the password
		 * text.
		 */
		public void setPassword_MD5(String value) {
			sheet.setSheetPassword(value, HashAlgorithm.md5);
		}

		
		/**
		 * _getRow returns null for rows at 10000 or beyond; ExcelRowWrapper.setHeight checks for
		 * that, so such rows are silently skipped.
		 */
		public void setRowHeight(int rowID, int points) {
			ExcelRowWrapper row = new ExcelRowWrapper(rowID, _getRow(rowID, true), this);
			row.setHeight(points);
		}
		
		/**
		 * Example: setRowHeights(4, 3, 15) sets rows 4, 5 and 6 to 15 points.
		 */
		public void setRowHeights(int startRowID, int rows, int points) {
			for (int r=0;r<rows;r++)
				setRowHeight(startRowID+r, points);
		}
		
		/**
		 * POI column widths are in 1/256 of a character width, so 256 equals one character.
		 */
		public void setColumnWidthInCharacterWidths(int colID, int width_1_256_chars) {
			sheet.setColumnWidth(colID, width_1_256_chars);
		}
		
		/**
		 * Example: 12 characters becomes 3072 units.
		 */
		public void setColumnWidthInCharacters(int colID, int width_in_chars) {
			setColumnWidthInCharacterWidths(colID, width_in_chars*256);
		}

		
		/**
		 * Returns the cell so callers can style it; a null value still creates the cell and leaves
		 * it blank, and a row index of 10000 or more gives null.
		 */
		public Cell setCellValue(int rowID, int colID, Number value) {
			Cell c = _getCell(rowID, colID, true);
			if (c == null)
				return null;
			if (value != null)
				c.setCellValue(value.doubleValue());
			return c;
		}

		public void setCellFormula(int rowID, int colID, String formula) {
			Cell c = _getCell(rowID, colID, true);
			if (c == null)
				return;
			c.setCellFormula(formula);
		}
		
		/**
		 * The instant in milliseconds is turned into a calendar and stored as an Excel date
		 * number; the cell only looks like a date once it has a date data format.
		 */
		public Cell setCellValueAsDate(int rowID, int colID, long millis) {
			return setCellValue(rowID, colID, RawFmtUtils.newGregorianCalendar(millis));
		}
		
		public Cell setCellValue(int rowID, int colID, Calendar value) {
			Cell c = _getCell(rowID, colID, true);
			if (c != null)
				c.setCellValue(value);
			return c;
		}

		public Cell setCellValue(int rowID, int colID, String value) {
			Cell c = _getCell(rowID, colID, true);
			if (c != null)
				c.setCellValue(value);
			return c;
		}

		/**
		 * Writes values downward, one per row; the local startRowID is advanced, not the caller's
		 * variable.
		 */
		public void setCellValuesInColumn(int startRowID, int colID, String ... values) {
			for (String s : values) {
				setCellValue(startRowID, colID, s);
				startRowID++;
			}
		}
		
		/**
		 * Writes values rightward along one row, one per column.
		 */
		public void setCellValuesInRow(int rowID, int startColID, String ... values) {
			for (String s : values) {
				setCellValue(rowID, startColID, s);
				startColID++;
			}
		}
		
		/**
		 * Applies the same style object to countRows cells down one column; zero or negative
		 * counts do nothing.
		 */
		public void setCellStylesInColumn(int startRowID, int colID, int countRows, CellStyleWrapper style) {
			for (int r=0;r<countRows;r++) {
				setCellStyle(startRowID, colID, style);
				startRowID++;
			}
		}

		/**
		 * Hidden, not very hidden, so a user can unhide the sheet from the spreadsheet program.
		 */
		public void hide() {
			int index = getIndex();
			sheet.getWorkbook().setSheetVisibility(index, SheetVisibility.HIDDEN);
		}
		
		/**
		 * The label becomes the cell's text and the link is attached to the same cell; any earlier
		 * value is replaced.
		 */
		public void setHyperlink(int rowID, int colID, String href, String label) {
			Cell c = _getCell(rowID, colID, true);
			if (c == null)
				return;
			Hyperlink hyperlink = sheet.getWorkbook().getCreationHelper().createHyperlink(HyperlinkType.URL);
			hyperlink.setAddress(href);
			c.setCellValue(label);
			c.setHyperlink(hyperlink);
		}
		
		/**
		 * Passes a resize of 0 to the full overload.
		 */
		public ExcelEmbeddedImage setImage(int rowID, int colID, File imgSrc) throws Exception {
			return setImage(rowID, colID, imgSrc, 0);
		}
		
		/**
		 * A null, missing or empty file gives null without opening anything.
		 */
		public ExcelEmbeddedImage setImage(int rowID, int colID, File imgSrc, double resize) throws Exception {
			if (imgSrc == null) return null;
			if (!imgSrc.exists()) return null;
			if (imgSrc.length() == 0) return null;			
			// The supplier opens the file at once and returns that same stream on every get call;
			// the overload below closes it after reading.
			Supplier<InputStream> imgSrcSupplier = new FileInputStreamSupplier(imgSrc);
			return setImage(rowID, colID, imgSrcSupplier, imgSrc.getName(), resize);
		}
		
		
		/**
		 * The picture type is chosen only from the file name's ending, case-insensitive: png, jpg
		 * or jpeg, or gif. Any other ending gives null before the supplier is called.
		 */
		public ExcelEmbeddedImage setImage(int rowID, int colID, Supplier<InputStream> imgSrc, String fileName, double resize) throws Exception {
			int fileTypeID = -1;
			String endsWithLwrCase = fileName.toLowerCase();
			if (endsWithLwrCase.endsWith("png"))
				fileTypeID = XSSFWorkbook.PICTURE_TYPE_PNG;
			if (endsWithLwrCase.endsWith("jpg") || endsWithLwrCase.endsWith("jpeg"))
				fileTypeID = XSSFWorkbook.PICTURE_TYPE_JPEG;
			if (endsWithLwrCase.endsWith("gif"))
				fileTypeID = XSSFWorkbook.PICTURE_TYPE_GIF;
			if (fileTypeID == -1)
				return null;
			
			byte[] imageBytes = null;
			InputStream fis = imgSrc.get();
			try {
				imageBytes = IOUtils.toByteArray(fis);
			} finally {
				fis.close();
			}
			// The bytes are added to the workbook's shared picture list, then placed through the
			// sheet's drawing, which createDrawingPatriarch returns if it already exists or
			// creates once.
			int pictureID = sheet.getWorkbook().addPicture(imageBytes, fileTypeID);
			XSSFDrawing drawing = sheet.createDrawingPatriarch();
			// The anchor first spans the one target cell; pict.resize then keeps the top-left
			// corner and stretches the picture to its own pixel size.
			XSSFClientAnchor imgAnchor = new XSSFClientAnchor();
			imgAnchor.setCol1(colID);
			imgAnchor.setCol2(colID+1);
			imgAnchor.setRow1(rowID);
			imgAnchor.setRow2(rowID+1);
			XSSFPicture pict = drawing.createPicture(imgAnchor, pictureID);
			pict.resize();
			
			return new ExcelEmbeddedImage(drawing, pict, pictureID);
		}

		
		/**
		 * Indices are inclusive; a reversed range or a single cell gives null, since a merge needs
		 * at least two cells. Example: (2, 2, 1, 3) merges row 2 across columns 1 to 3.
		 * Overlapping an existing merged region makes POI throw.
		 */
		public CellRangeAddress mergeCells(int rowIDFrom, int rowIDTo, int colIDFrom, int colIDTo) {
			
			int rowDiff = rowIDTo - rowIDFrom;
			int colDiff = colIDTo - colIDFrom;
			if (rowDiff < 0 || colDiff < 0)
				return null;
			if (colDiff < 1 && rowDiff < 1)
				return null;
			
			CellRangeAddress result = new CellRangeAddress(rowIDFrom, rowIDTo, colIDFrom, colIDTo);
			sheet.addMergedRegion(result);
			return result;
		}

		/**
		 * Example: mergeCellsInRow(5, 2, 4) merges row 5, columns 2 to 5; countCols of 1 ends in
		 * mergeCells returning null.
		 */
		public CellRangeAddress mergeCellsInRow(int rowID, int colID, int countCols) {
			if (countCols < 1)
				return null;
			return mergeCells(rowID, rowID, colID, colID+countCols-1);
		}

		
		/**
		 * Width 0 removes the border, 1 to 3 give thin, medium and thick, and any other value
		 * falls back to thin.
		 */
		public void setCellBorder(int rowID, int colID, int width) {
			CellRangeAddress rangeAddress = new CellRangeAddress(rowID, rowID, colID, colID);
			BorderStyle bs = BorderStyle.THIN;
			switch (width) {
			case 0: bs = BorderStyle.NONE; break;
			case 1: bs = BorderStyle.THIN; break;
			case 2: bs = BorderStyle.MEDIUM; break;
			case 3: bs = BorderStyle.THICK; break;
			default: break;
			}
			setBorder(rangeAddress, bs);
		}

		/**
		 * Rows and colSpan are counts, turned into inclusive end indices. Example: (2, 3, 1, 2)
		 * outlines rows 2 to 4 and columns 1 to 2.
		 */
		public void setBorder(int rowIDFrom, int rows, int colIDFrom, int colSpan) {
			int rowIDTo = rowIDFrom + rows - 1;
			int colIDTo = colIDFrom + colSpan - 1;
			CellRangeAddress rangeAddress = new CellRangeAddress(rowIDFrom, rowIDTo, colIDFrom, colIDTo);
			setBorder(rangeAddress, BorderStyle.THIN);
		}
		
		public void setBorderInRow(int rowID, int colID, int colSpan) {
			setBorder(rowID, 1, colID, colSpan);
		}

		/**
		 * RegionUtil draws on the outer edges of the range only, creating cells as needed, so
		 * inner cells of a larger block get no inner lines.
		 */
		private void setBorder(CellRangeAddress rangeAddress, BorderStyle bstyle) {
			RegionUtil.setBorderTop(bstyle, rangeAddress, sheet);
			RegionUtil.setBorderLeft(bstyle, rangeAddress, sheet);
			RegionUtil.setBorderRight(bstyle, rangeAddress, sheet);
			RegionUtil.setBorderBottom(bstyle, rangeAddress, sheet);
		}

		public void setDisplayGridlines(boolean show) {
			sheet.setDisplayGridlines(show);
		}

		
		
		// rows at index 10000 and beyond are not handed out
		private Row _getRow(int rowID, boolean createIfNotExist) {
			if (rowID >= 10000)
				return null;
			Row result = sheet.getRow(rowID);
			if (result == null && createIfNotExist)
				result = sheet.createRow(rowID);
			return result;
		}
		
		/**
		 * With create set to false, nothing is added to the sheet, so readers such as getStyle and
		 * getCellValue can return null for untouched cells.
		 */
		private Cell _getCell(int rowID, int colID, boolean createIfNotExist) {
			
			Row row = _getRow(rowID, createIfNotExist);
			if (row == null)
				return null;
			
			Cell c = row.getCell(colID);
			if (c == null && createIfNotExist) {
				c = row.createCell(colID);
			}
			
			return c;
		}

		
		/**
		 * Matches when the chart title's XML text contains the given string, and returns the first
		 * such chart; calling this on a sheet with no drawing adds an empty one.
		 */
		public Object getChart(String title) {
			XSSFDrawing drawing = sheet.createDrawingPatriarch();
			for (XSSFChart c : drawing.getCharts()) {
				String ctTitle = c.getCTChart().getTitle().toString();
				if (ctTitle.contains(title))
					return c;
			}
			return null;
		}

		

		/**
		 * The wrapper holds the cell's own style object, so changes to it show on every cell
		 * sharing that style.
		 */
		public CellStyleWrapper getStyle(int rowID, int colID) {
			Cell c = _getCell(rowID, colID, false);
			if (c == null)
				return null;
			return new CellStyleWrapper(parent, c.getCellStyle());
		}

		public CellStyleWrapper createCellStyle() {
			return parent.createCellStyle();
		}

		/**
		 * A null style, or a row at the limit, leaves the cell unchanged.
		 */
		public void setCellStyle(int rowID, int colID, CellStyleWrapper style) {
			Cell c = _getCell(rowID, colID, true);
			if (c == null || style == null)
				return;
			c.setCellStyle(style.cellstyle);
		}

		/**
		 * Returns the workbook font the cell's style points to; editing it changes every style
		 * using that font.
		 */
		public FontWrapper getFont(int rowID, int colID) {
			Cell cell = _getCell(rowID, colID, false);
			if (cell == null)
				return null;
			CellStyle style = cell.getCellStyle();
			return new FontWrapper(parent, style.getFontIndexAsInt());
		}

		/**
		 * Each call registers a new font in the workbook; the size is in whole points.
		 */
		public FontWrapper createFont(String name, int points) {
			FontWrapper result = createFont();
			result.setName(name);
			result.setHeight(points);
			return result;
		}

		public FontWrapper createFont() {
			return new FontWrapper(parent.wb.createFont());
		}

		/**
		 * POI throws for numeric, boolean or formula cells instead of converting them, so this is
		 * only for cells holding text; a missing cell gives null.
		 */
		public String getCellValue(int row, int col) {
			Cell c = _getCell(row, col, false);
			if (c == null)
				return null;
			return c.getStringCellValue(); 
		}

	}
	
	/**
	 * Stateless builder of A1-style reference and formula text; it does not look at any workbook.
	 */
	public static class ComputeReference {
		
		/**
		 * Example: getCell(0, 0) gives A1.
		 */
		public String getCell(int rowID, int colID) {
			return getCell(null, rowID, colID);
		}
		
		/**
		 * Example: getCell("Data", 4, 2) gives 'Data'!C5.
		 */
		public String getCell(String sheetName, int rowID, int colID) {
			StringBuilder result = new StringBuilder();
			appendSheetname(sheetName, result);
			appendCell(rowID, colID, result);
			return result.toString();
		}
		
		private static final char cA = 'A';

		
		// A1-style reference; columns beyond two letters are not written
		public void appendCell(int rowID, int colID, StringBuilder result) {
			// Example: colID 27 gives floorMod 1 and floorDiv 1, so 'A' then 'B' is written: AB.
			// Column 701 gives ZZ; from 702 on neither branch runs and nothing is appended.
			int lastLetter = Math.floorMod(colID, 26);
			int prefixIndex = Math.floorDiv(colID, 26);
			if (prefixIndex < 1) {				
				result.append((char) (cA+lastLetter));
				result.append(rowID+1);
			} else if (prefixIndex < 27) {
				result.append((char)(64+prefixIndex));
				result.append((char) (cA+lastLetter));
				result.append(1+rowID);
			}
		}

		/**
		 * The name is always quoted, which also covers names holding spaces; a null name adds no
		 * sheet prefix.
		 */
		private void appendSheetname(String sheetName, StringBuilder result) {
			if (sheetName == null)
				return;
			result.append('\'');
			result.append(sheetName);
			result.append('\'');
			result.append('!');
		}

		/**
		 * Example: getRange("Data", 0, 0, 9, 1) gives 'Data'!A1:B10.
		 */
		public String getRange(String sheetName, int fromRowID, int fromColID, int toRowID, int toColID) {
			StringBuilder result = new StringBuilder();
			appendSheetname(sheetName, result);
			appendCell(fromRowID, fromColID, result);
			result.append(':');
			appendCell(toRowID, toColID, result);
			return result.toString();
		}
		
		/**
		 * Each array holds row then column. Example: SUM(null, {1,2}, {5,2}) gives SUM(C2:C6),
		 * with no leading equals sign, as setCellFormula expects.
		 */
		public String SUM(String sheetName, int[] fromRowCol, int[] toRowCol) {
			StringBuilder result = new StringBuilder();
			result.append("SUM");
			result.append('(');
			result.append(getRange(sheetName, fromRowCol[0], fromRowCol[1], toRowCol[0], toRowCol[1]));
			result.append(')');
			return result.toString();
		}

		/**
		 * Joins the given cells with plus signs without a sheet prefix. Example: ADD(null, {0,0},
		 * {1,2}) gives A1+C2.
		 */
		public String ADD(String sheetName, int[] ... RowCol) {
			StringBuilder result = new StringBuilder();
			for (int i=0; i<RowCol.length; i++) {
				if (i > 0)
					result.append("+");
				int[] rc = RowCol[i];
				appendCell(rc[0], rc[1], result);
			}
			return result.toString();
		}
		
	}

	/**
	 * Shared instance; safe to reuse because ComputeReference keeps no fields.
	 */
	public static ComputeReference computeReference = new ComputeReference();

	static class FileInputStreamSupplier implements Supplier<InputStream> {
		
		private final FileInputStream fis;

		FileInputStreamSupplier(File file) throws Exception {
			this.fis = new FileInputStream(file);
		}

		public @Override InputStream get() {
			return fis;
		}

	}

	/**
	 * Handle returned by setImage so the caller can change the picture's size after placing it.
	 */
	public static class ExcelEmbeddedImage {
		private final XSSFPicture pict;
		private final XSSFDrawing drawing;
		private final int ID;
		
		private ExcelEmbeddedImage(XSSFDrawing drawing, XSSFPicture pict, int pictureID) {
			this.drawing = drawing;
			this.pict = pict;
			this.ID = pictureID;
		}

		public void resize() {
			pict.resize();
		}
		
		/**
		 * Scales relative to the picture's native size; zero or negative factors are ignored.
		 */
		public void resize(double scale) {
			if (scale > 0d)
				pict.resize(scale);
		}
	}
	
	/**
	 * Row helper; unlike the sheet wrapper it has no row limit and always creates missing cells.
	 */
	public static class ExcelRowWrapper {
		public final Row row;
		final int rowID;
		private final ExcelSheetWrapper sheet;

		public ExcelRowWrapper(int rowID, Row row, ExcelSheetWrapper sheet) {
			this.rowID = rowID;
			this.row = row;
			this.sheet = sheet;
		}		
		
		private Cell _getCell(int colID) {
			Cell c = row.getCell(colID);
			return c != null ? c : row.createCell(colID);
		}


		public CommentWrapper openComment(int colID) {
			return new CommentWrapper(sheet, _getCell(colID));
		}

		/**
		 * Example: setValues(2, {"a", 5}) writes "a" to column 2 and 5.0 to column 3.
		 */
		public void setValues(int startCol, Object[] values) {
			for (int cell = 0; cell < values.length; cell++) {
				setValue(startCol+cell, values[cell]);
			}
		}
		
		public void setValues(int startCol, Iterable<Object> values) {
			int cell = startCol;
			for (Object value : values)
				setValue(cell++, value);
		}

		/**
		 * The cell is created before the null check, so a null leaves an empty cell. Strings,
		 * booleans and numbers get their native types; anything else, such as a date, is written
		 * as its toString text. Numbers are stored as doubles.
		 */
		public void setValue(int col, Object value) {
			Cell c = _getCell(col);
			if (value == null)
				return;
			if (value instanceof String)
				c.setCellValue((String) value);
			else if (value instanceof Boolean)
				c.setCellValue(((Boolean) value).booleanValue());
			else if (value instanceof Number)
				setCellNumberValue(c, (Number) value);
			else
				c.setCellValue(value.toString());
		}
		
		public void setValue(int col, boolean value) {
			Cell c = _getCell(col);
			c.setCellValue(value);
		}
		
		private void setCellNumberValue(Cell c, Number value) {
			if (value == null)
				return;
			c.setCellValue(value.doubleValue());
		}

		/**
		 * Counts of one or less do nothing; otherwise the merge goes through the sheet wrapper
		 * using this row's index.
		 */
		public void mergeCells(int colID, int countCols) {
			if (countCols <= 1)
				return;
			sheet.mergeCellsInRow(rowID, colID, countCols);
		}
		/**
		 * POI row height is in twips, 20 per point, so 15 points becomes 300; the short cast
		 * limits this to 1638 points. The row is null when built by setRowHeight for an index past
		 * the sheet wrapper's limit.
		 */
		public void setHeight(int points) {
			if (row != null)
				row.setHeight((short)(20*points));
		}
		
	}

	public static class RichTextStringWrapper {

		private final RichTextString rts;

		public RichTextStringWrapper(CreationHelper factory, String text) {
			this.rts = factory.createRichTextString(text);
		}

		/**
		 * Joins lines with newlines and writes null lines as empty text. An empty first line adds
		 * no separator, since the check looks at the text built so far.
		 */
		public RichTextStringWrapper(CreationHelper factory, String ... lines) {
			StringBuilder text = new StringBuilder();
			for (String t : lines) {
				if (text.length() > 0)
					text.append("\n");
				text.append(t != null ? t : "");
			}
			rts = factory.createRichTextString(text.toString());
		}

		/**
		 * The end index is exclusive, so numChars characters from startIndex take the font.
		 */
		public void setFont(int startIndex, int numChars, Font font) {
			rts.applyFont(startIndex, startIndex+numChars, font);
		}

		public RichTextString __() {
			return rts;
		}
		
	}
	
	/**
	 * Builder for a cell note: set text, author and box placement in any order, then commit once
	 * to attach it.
	 */
	public static class CommentWrapper {
		private final Cell cell;
		private final ExcelSheetWrapper sheet;
		private CreationHelper factory;
		private String author;
		private RichTextStringWrapper commentRT;

		private CommentWrapper(ExcelSheetWrapper sheet, Cell cell) {
			this.cell = cell;
			this.sheet = sheet;
			this.factory = sheet.getCreationHelper();
		}

		/**
		 * Offsets from the commented cell: the box starts startCol and startRow away and ends
		 * numCols and numRows away from that same cell, so numCols and numRows are end offsets,
		 * not sizes. With the defaults, a note on C5 spans columns D to F and rows 6 to 8.
		 */
		private int startCol = 1, numCols = 3;
		private int startRow = 1, numRows = 3;
		
		public CommentWrapper setPosition(int startColOffset, int numCols, int startRowOffset, int numRows) {
			this.startCol = startColOffset;
			this.startRow = startRowOffset;
			setSize(numCols, numRows);
			return this;
		}
		
		public CommentWrapper setSize(int numCols, int numRows) {
			this.numCols = numCols;
			this.numRows = numRows;
			return this;
		}

		public CommentWrapper setAuthor(String value) {
			this.author = value;
			return this;
		}
		/**
		 * The author becomes the first line, followed by the other lines, and the author's
		 * characters are set in bold. setText must run first, since it builds the rich string that
		 * the font is applied to.
		 */
		public CommentWrapper setAuthorAndTextPattern(String authorInTopLineBold, String ... text) {
			setAuthor(authorInTopLineBold);

			String[] newText = new String[1+text.length];
			newText[0] = authorInTopLineBold;
			for (int i=0; i<text.length; i++)
				newText[i+1] = text[i];
			setText(newText);
			
			if (authorInTopLineBold != null) {
				XSSFFont font = new XSSFFont();
				font.setBold(true);
				commentRT.setFont(0, authorInTopLineBold.length(), font);
			}
			return this;
		}
		
		public CommentWrapper setText(String text) {
			this.commentRT = new RichTextStringWrapper(factory, text);
			return this;
		}

		public CommentWrapper setText(String ... text) {
			commentRT = new RichTextStringWrapper(factory, text);
			return this;
		}
		
		/**
		 * Does nothing unless text was set. The box anchor is worked out from the cell's position
		 * at this moment, using the offsets above.
		 */
		public void commit() {
			if (commentRT == null)
				return;
			ClientAnchor anchor = factory.createClientAnchor();
			anchor.setCol1(cell.getColumnIndex()+startCol);
			anchor.setCol2(cell.getColumnIndex()+numCols);
			anchor.setRow1(cell.getRowIndex()+startRow);
			anchor.setRow2(cell.getRowIndex()+numRows);
			
			Drawing drawing = sheet.sheet.createDrawingPatriarch();
			Comment comment = drawing.createCellComment(anchor);
			comment.setString(commentRT.rts);
			if (author != null)
				comment.setAuthor(author);
			cell.setCellComment(comment);
		}

	}
	
	/**
	 * Wraps a workbook font; changes apply to every style that uses it.
	 */
	public static class FontWrapper {
		final Font f;

		private FontWrapper(Font font) {
			this.f = font;
		}

		public FontWrapper(ExcelFileWrapper parent, int fontIndexAsInt) {
			this(parent.wb.getFontAt(fontIndexAsInt));
		}

		public void setName(String value) {
			f.setFontName(value);
		}

		/**
		 * Takes whole points; values are cast to short.
		 */
		public void setHeight(int points) {
			f.setFontHeightInPoints((short) points);
		}

		public void setBold(boolean value) {
			f.setBold(value);
		}
		public void setBold() {
			setBold(true);
		}
	}

	/**
	 * Wraps a workbook style; styles are shared objects, so one wrapper can be applied to many
	 * cells and later changes show on all of them.
	 */
	public static class CellStyleWrapper {

		private final CellStyle cellstyle;
		private final ExcelFileWrapper wrapper;
		/**
		 * Caches format-string indices for this style wrapper only, so repeated setDataFormat
		 * calls with the same string skip the lookup.
		 */
		private Map<String, Short> dataFormats = new HashMap<>();

		CellStyleWrapper(ExcelFileWrapper wrapper) {
			this(wrapper, wrapper.wb.createCellStyle());
		}

		CellStyleWrapper(ExcelFileWrapper wrapper, CellStyle style) {
			this.cellstyle = style;
			this.wrapper = wrapper;
		}
		
		public CellStyle __() {
			return cellstyle;
		}

		/**
		 * getFormat returns the workbook's index for the string, adding it to the format table the
		 * first time it is seen.
		 */
		public void setDataFormat(String format) {
			if (format == null)
				return;
			Short formatIndex = dataFormats.get(format);
			if (formatIndex == null) {
				formatIndex = wrapper.createHelper.createDataFormat().getFormat(format);
				dataFormats.put(format, formatIndex);
			}
			cellstyle.setDataFormat(formatIndex);
		}

		public void setFont(FontWrapper font) {
			cellstyle.setFont(font.f);
		}

		public void setFillForegroundColor(int colorIndex) {
			cellstyle.setFillForegroundColor((short)colorIndex);
		}
		
		public void setFillForegroundColor_PALE_BLUE() {
			setFillForegroundColor(IndexedColors.PALE_BLUE.getIndex());
			setFillPattern_SOLID_FOREGROUND();
		}

		public void setFillForegroundColor_LIME() {
			setFillForegroundColor(IndexedColors.LIME.getIndex());
			setFillPattern_SOLID_FOREGROUND();
		}
		
		public void setFillForegroundColor_GREEN() {
			setFillForegroundColor(IndexedColors.GREEN.getIndex());
			setFillPattern_SOLID_FOREGROUND();
		}
		
		public void setFillForegroundColor_BRIGHT_GREEN() {
			setFillForegroundColor(IndexedColors.BRIGHT_GREEN.getIndex());
			setFillPattern_SOLID_FOREGROUND();
		}
		
		public void setFillForegroundColor_LIGHT_YELLOW() {
			setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
			setFillPattern_SOLID_FOREGROUND();
		}
		
		public void setFillForegroundColor_BRIGHT_YELLOW() {
			setFillForegroundColor(IndexedColors.YELLOW.getIndex());
			setFillPattern_SOLID_FOREGROUND();
		}

		public void setFillForegroundColor_GREY_25_PERCENT() {
			setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
			setFillPattern_SOLID_FOREGROUND();
		}
		
		/**
		 * Combines the grey foreground with a white background through the fine-dots pattern,
		 * instead of a solid fill.
		 */
		public void setFillForegroundColor_GREY_10_PERCENT() {
			setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
			cellstyle.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
			setFillPattern(FillPatternType.FINE_DOTS.ordinal());
		}

		public void setHorizontalAlignment_CENTER() {
			cellstyle.setAlignment(HorizontalAlignment.CENTER);
		}
		
		public void setHorizontalAlignment_RIGHT() {
			cellstyle.setAlignment(HorizontalAlignment.RIGHT);
		}
		
		public void setHorizontalAlignment_LEFT() {
			cellstyle.setAlignment(HorizontalAlignment.LEFT);
		}

		private void setFillPattern_SOLID_FOREGROUND() {
			setFillPattern(FillPatternType.SOLID_FOREGROUND.ordinal());
		}

		/**
		 * Takes a FillPatternType ordinal, as listColors passes; an index outside the enum's range
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public void setFillPattern(int index) {
			cellstyle.setFillPattern(FillPatternType.values()[index]);
		}

		public void setBorderThin() {
			setBorder(BorderStyle.THIN);
		}

		/**
		 * Sets the same style on all four edges of any cell using this style.
		 */
		private void setBorder(BorderStyle style) {
			cellstyle.setBorderTop(style);
			cellstyle.setBorderRight(style);
			cellstyle.setBorderBottom(style);
			cellstyle.setBorderLeft(style);
		}
	}
	
}
