/*
 * Base for one exported sheet tab. Subclasses implement print, while this class holds the target
 * sheet, the data layout and the presentation, and creates a title block bound to itself. Its cell
 * helpers set value, style, merge and border together. The header, first-column and summary
 * helpers take fixed styles from the presentation, so they rely on initStyles having set those
 * styles.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

public abstract class GCIntersectionAbstractTab {

	public abstract void print(RawTrafficDataFilename filename, RawTrafficData data, FileExportContext context) throws Exception;

	public final GCIntersection_TitleBlock titleBlock;
	protected final ExcelFileWrapper.ExcelSheetWrapper targetSheet;

	protected final GCIntersection_PresentationLayout presentation;
	protected final DataLayout datalayout;

	protected GCIntersectionAbstractTab(ExcelFileWrapper.ExcelSheetWrapper target, DataLayout datalayout, GCIntersection_PresentationLayout presentation)
	{
		this.targetSheet = target;
		this.datalayout = datalayout;
		this.presentation = presentation;
		// The title block receives this tab while a subclass constructor has not yet run its own
		// body.
		titleBlock = new GCIntersection_TitleBlock(this);
	}

	/**
	 * Returns the first value that nullify leaves non-null, or null when no value qualifies or
	 * none are given.
	 */
	protected String notNull(String ...  values){

		for(String v : values){
			String value = Nullifier.nullify(v);
			if(value!=null) return value;
		}
		return null;
	}

	/**
	 * With colSpan 0 or less, no merge or row border is applied and only the style reaches the
	 * single cell; a null style leaves the style untouched.
	 */
	protected void setMergedStyledValuesInRow(int rowID, int colID, int colSpan, ExcelFileWrapper.CellStyleWrapper style)
	{
		if(colSpan>0)  targetSheet.mergeCellsInRow(rowID, colID, colSpan);
		if(style!=null)  targetSheet.setCellStyle(rowID, colID, style);
		if(colSpan>0)targetSheet.setBorderInRow(rowID, colID, colSpan);
	}

	/**
	 * This String variant always applies the style, unlike the int variant below, which skips a
	 * null style.
	 */
	protected void setValueStyleBorder(int rowID, int colID, String value, ExcelFileWrapper.CellStyleWrapper style, int borderWidth){
		targetSheet.setCellValue(rowID,colID, value);
		targetSheet.setCellStyle(rowID, colID, style);
		targetSheet.setCellBorder(rowID,colID,borderWidth);
	}

	protected void setValueStyleBorder(int rowID, int colID, int value, ExcelFileWrapper.CellStyleWrapper style, int borderWidth)
	{
		targetSheet.setCellValue(rowID,colID, value);
		if(style!=null) targetSheet.setCellStyle(rowID, colID, style);
		targetSheet.setCellBorder(rowID,colID,borderWidth);
	}


	protected void applyFirstColumn(int row0, int col0, String text)
	{
		setValueStyleBorder(row0,col0,text, presentation.stylePaleBlueBold, 1);
	}
	protected void applyHeaderRow(int row0, int col0, String text)
	{
		setValueStyleBorder(row0, col0, text, presentation.styleGreyBoldCentered, 1);
	}
	protected void applySummary(int row0, int col0, int value)
	{
		targetSheet.setCellValue(row0, col0, value);
		targetSheet.setCellStyle(row0, col0, presentation.styleLightGrey);
		targetSheet.setCellBorder(row0, col0, 1);
	}
	/**
	 * A null formula leaves the cell's content as it is, but the cell is still styled and
	 * bordered.
	 */
	protected void applySummaryFormula(int row0, int col0, String formula)
	{
		if(formula!=null)  targetSheet.setCellFormula(row0, col0, formula);
		targetSheet.setCellStyle(row0, col0, presentation.styleGreyBoldCentered);
		targetSheet.setCellBorder(row0, col0, 1);
	}


	/**
	 * Writes the text into a cell merged across two columns,
	 * with the given style and a border.
	 */
	protected void setFieldTitle2Cells(int row, int col, String text, ExcelFileWrapper.CellStyleWrapper style){
		targetSheet.setCellValue(row, col, text);
		targetSheet.mergeCellsInRow(row,col,2);
		targetSheet.setCellStyle(row, col, style);
		targetSheet.setBorderInRow(row,col,2);
	}

}
