/*
 * Writes the title block of an intersection report sheet. Eight bold pale-blue label rows go in
 * the first column. Beside them come the data title and cells whose formulas pull values from the
 * input tab. The block is then bordered, and a CRM project hyperlink and a logo are added. The
 * sheet, positions and styles all come from the parent tab through sheet() and presentation(), so
 * print must run only after the parent has set targetSheet and presentation.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.filemanager.GCFM_Cobranding;
import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.InputStream;

public class GCIntersection_TitleBlock {
	
	/**
	 * Owning tab; it is read on every helper call, so sheet() and presentation() see the tab's
	 * current fields.
	 */
	private final GCIntersectionAbstractTab  parent;
	
	GCIntersection_TitleBlock (GCIntersectionAbstractTab parent) {
		this.parent = parent;
		}
	private ExcelFileWrapper.ExcelSheetWrapper sheet () { return parent.targetSheet; }
	private GCIntersection_PresentationLayout presentation () { return parent.presentation; }
	
	public void print
					(
					String dataTitle,
					RawTrafficDataFilename fileName,
					RawTrafficData data,
					FileExportContext context
					) throws Exception {

		// When the block does not start in column 0, column 0 becomes a narrow margin of 3
		// characters.
		sheet().setColumnWidthInCharacters(presentation().firstCol, presentation().firstColWidth);
		if (presentation().firstCol > 0)
			sheet().setColumnWidthInCharacters(0, 3);
		sheet().setDisplayGridlines(false);
		sheet().setCellValuesInColumn (presentation().rows.startTitleBlock, presentation().firstCol,
					"Report Type",
					"SOLVEDEX ID",
					"Client Job Number",
					"Client Name",
					"Region",
					"Survey Site",
					"Survey Date",
					"Coordinates"
					);
		
		// The 8 here and in the style and border calls matches the eight labels above, so adding a
		// label means changing each of these counts.
		sheet().setRowHeights(presentation().rows.startTitleBlock, 8, presentation().thickRowHeight);
		
		sheet().setCellStylesInColumn(presentation().rows.startTitleBlock, presentation().firstCol, 8, presentation().stylePaleBlueBold);
		
		sheet().setCellValue(presentation().rows.startTitleBlock, presentation().startDataCol(), dataTitle);
		
		// Rows 1 to 7 of the block hold formulas that reference the input tab at row index r,
		// column index 1, so edits on the input tab flow into the report. Rows 1 and 2 are merged
		// across three columns and left aligned.
		sheet().setCellFormula(presentation().rows.startTitleBlock+1, presentation().startDataCol(), ExcelFileWrapper.computeReference.getCell(presentation().INPUT_TAB, 1, 1));
		sheet().mergeCellsInRow(presentation().rows.startTitleBlock+1, presentation().startDataCol(), 3);
		sheet().setCellStyle(presentation().rows.startTitleBlock+1, presentation().startDataCol(), presentation().styleAlignLeft);

		sheet().setCellFormula(presentation().rows.startTitleBlock+2, presentation().startDataCol(), ExcelFileWrapper.computeReference.getCell(presentation().INPUT_TAB, 2, 1));
		sheet().mergeCellsInRow(presentation().rows.startTitleBlock+2, presentation().startDataCol(), 3);
		sheet().setCellStyle(presentation().rows.startTitleBlock+2, presentation().startDataCol(), presentation().styleAlignLeft);
		
		sheet().setCellFormula(presentation().rows.startTitleBlock+3, presentation().startDataCol(), ExcelFileWrapper.computeReference.getCell(presentation().INPUT_TAB, 3, 1));
		sheet().setCellFormula(presentation().rows.startTitleBlock+4, presentation().startDataCol(), ExcelFileWrapper.computeReference.getCell(presentation().INPUT_TAB, 4, 1));
		sheet().setCellFormula(presentation().rows.startTitleBlock+5, presentation().startDataCol(), ExcelFileWrapper.computeReference.getCell(presentation().INPUT_TAB, 5, 1));
		
		// Row 5 is merged over two columns only, because its third column receives a second
		// input-tab value (row index 5, column index 2) below.
		sheet().mergeCellsInRow(presentation().rows.startTitleBlock+5, presentation().startDataCol(), 2);
		
		sheet().setCellFormula(presentation().rows.startTitleBlock+6, presentation().startDataCol(), ExcelFileWrapper.computeReference.getCell(presentation().INPUT_TAB, 6, 1));

		sheet().setCellFormula(presentation().rows.startTitleBlock+7, presentation().startDataCol(), ExcelFileWrapper.computeReference.getCell(presentation().INPUT_TAB, 7, 1));
		sheet().setCellFormula(presentation().rows.startTitleBlock+5, presentation().startDataCol()+2, ExcelFileWrapper.computeReference.getCell(presentation().INPUT_TAB, 5, 2));
		
		sheet().setCellStyle(presentation().rows.startTitleBlock+6, presentation().startDataCol(), presentation().styleBold);

		// One border goes around the label column and one spans TitleBlockDataColSpan data
		// columns, both eight rows tall.
		sheet().setBorder(presentation().rows.startTitleBlock, 8, presentation().firstCol, 1);
		sheet().setBorder(presentation().rows.startTitleBlock, 8, presentation().startDataCol(), presentation().TitleBlockDataColSpan);

		// The link target is the project view path with the contract ID appended. It is placed on
		// row 1, two columns before the end of the data span.
		String gcID = getContractID(data.header, context);
		
		sheet().setHyperlink(presentation().rows.startTitleBlock + 1, presentation().startDataCol() + presentation().TitleBlockDataColSpan - 2, presentation().CRM + "/shared/projectview/" + gcID, "CRM");
		sheet().setCellStyle(presentation().rows.startTitleBlock + 1, presentation().startDataCol() + presentation().TitleBlockDataColSpan - 2, presentation().styleCenteredBold);
		
		// A firstRowHeight of -1 or less leaves row 0 at its default height.
		if (presentation().firstRowHeight > -1)
            sheet().setRowHeight(0, presentation().firstRowHeight);
		
       addLogo(context);
		}


	
	/**
	 * Returns header.S.SA when it is non-null, otherwise the context's project ID as decimal text;
	 * for example, a null value with project ID 4211 gives "4211".
	 */
	protected static String getContractID(RawTrafficDataHeader header, FileExportContext context) {
		
		if (header.S.SA != null)
			return header.S.SA;
		else
			return Long.toString(context.getProjectID());
		}
	
	
	/**
	 * Loads the cobranding PNG and anchors it at row 0, column 0. Any exception is passed to
	 * context.log and swallowed, so a missing or unreadable logo leaves the sheet without it but
	 * does not stop print.
	 */
	private void addLogo(FileExportContext context) {

		try {

			InputStream in = GCFM_Cobranding.getLogoDataSupplyPNG(context.getResourceFileHelper());
			sheet().setImage(0, 0, new CobrandingInputStreamSupplier(in), "logo.png", 0);

		} catch (Exception e) {
			context.log(e);
			return;
		}

	}

	
}
