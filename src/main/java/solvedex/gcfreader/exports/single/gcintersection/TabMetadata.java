/*
 * Writes a two-row metadata sheet: row 0 holds thirteen column labels and row 1 the matching
 * values. Literal values, such as the version string and the two file names, are written first.
 * Columns 2 to 10 then get formulas pointing at cells on the input tab, so those fields follow
 * whatever is entered there.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

public  class TabMetadata extends GCIntersectionAbstractTab {
    public TabMetadata(ExcelFileWrapper.ExcelSheetWrapper target, DataLayout datalayout, GCIntersection_PresentationLayout presentation) {
        super(target,datalayout, presentation);
    }

    /**
     * Constant written into the Template Version Number column.
     */
    private String getVersion() { return "1.32"; }

    public void print(  RawTrafficDataFilename fileName,
                        RawTrafficData data,
                        FileExportContext context
                      ) throws Exception {

        // Nothing is written when no sheet was supplied.
        if (targetSheet ==null) return;

        targetSheet.setCellValuesInRow(0,0,
                "Supplier Name", "Template Version Number",
                "Project Reference/Work Order", "Station ID",
                "Road Name", "Location", "Suburb",
                "Latitude", "Longitude",
                "Count date", "Request details",
                "Source GCF", "Raw File"
        );


        // Values line up with the labels by position. The nulls hold places for columns 2 to 10,
        // which the formulas below fill in. The last two columns get this export's file name and
        // the first raw source file name.
        targetSheet.setCellValuesInRow(1,0,
                notNull("EXAMPLE SURVEYS"), getVersion(), null, null,
                null,null,null,
                null,null,
                null,null,
                fileName.toString(), notNull(data.header.F.FV.getFirstSourceFilename()));

            // Each formula references a cell on INPUT_TAB through computeReference, and the two
            // numeric arguments pick that cell, so moving a field on the input tab means changing
            // its numbers here.
            targetSheet.setCellFormula(1,2, ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB,2,1));
            targetSheet.setCellFormula(1,3, ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB,5,1));
            targetSheet.setCellFormula(1,4, ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB,5,2));
            targetSheet.setCellFormula(1,5, ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB,4,1));
            targetSheet.setCellFormula(1,6, ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB,4,2));
            targetSheet.setCellFormula(1,7, ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB,7,2));
            targetSheet.setCellFormula(1,8, ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB,7,3));
            targetSheet.setCellFormula(1,9, ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB,6,1));
            targetSheet.setCellFormula(1,10, ExcelFileWrapper.computeReference.getCell(presentation.INPUT_TAB,2,2));
    }
}
