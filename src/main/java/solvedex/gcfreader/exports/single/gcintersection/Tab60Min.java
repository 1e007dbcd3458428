/*
 * Fills the hourly sheet by reusing the 15-minute layout. OutsideColumnStyling and Top3Rows from
 * Tab15Min build the same column starts and three header rows. Each data cell is a formula summing
 * four consecutive rows of the same column on the 15-minute tab. The header class titles come from
 * the selectors' cellReference, which Tab15Min.print assigns, so with a shared DataLayout the
 * 15-minute tab must be printed first.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.List;

public class Tab60Min extends GCIntersectionAbstractTab {
    public Tab60Min(ExcelFileWrapper.ExcelSheetWrapper target, DataLayout datalayout, GCIntersection_PresentationLayout presentation) {
        super(target, datalayout, presentation);
    }

    @Override
    public void print(RawTrafficDataFilename fileName, RawTrafficData ST, FileExportContext context) throws Exception {

        {
            final String specificTitle = "Classified Intersection Data - 60 min";
            titleBlock.print(specificTitle, fileName, ST, context);
        }

        // draw titles at top
        Tab15Min.OutsideColumnStyling outsideColStyles  = new Tab15Min.OutsideColumnStyling(this);

        {

            outsideColStyles.assignColStartsToSelectors(datalayout);

            {
                for (LegSelector lS : datalayout.legSelectors.active()) {
                    // Plain direction labels. Top3Rows.print then writes label formulas into these
                    // same cells.
                    targetSheet.setCellValue(presentation.rows.startData - 3, lS.colStart, lS.getDirectionLabel());
                }
                outsideColStyles.setStylesForLegLabels(datalayout);
            }

            Tab15Min.Top3Rows top3Rows = new Tab15Min.Top3Rows(this);
            top3Rows.print(datalayout, presentation, outsideColStyles);
        }

        final List<Integer>[] AM_PM_rows;
        {
            // draw time column
            WriteTimeColumn writeTimeColumn = new WriteTimeColumn(this);
            // Two lists of row numbers for the hourly rows, read at indexes 0 and 1 below.
            AM_PM_rows = writeTimeColumn.write(TallyDurationEnum.hr, datalayout);
        }

        {   // copy over data
            final int COLS_IN_ALL_MOVEMENTS = datalayout.colsPerMovement(presentation.showRoadTotals);
            // The covered columns are the per-movement tally columns plus the all-movements block.
            final int numberOfTallyCols = datalayout.computeNumberOfTallyCols(presentation.showRoadTotals) + COLS_IN_ALL_MOVEMENTS;

            for (int i = 0; i < 2; i++) {
                // Each listed row sums itself and the next three rows of the same column on the
                // 15-minute tab. The last three entries of each list get no formula, so a list of
                // 12 rows yields formulas for the first 9.
                for (int r = 0; r < AM_PM_rows[i].size() - 3; r++) {
                    final int rowID = AM_PM_rows[i].get(r);

                    for (int c = 0; c < numberOfTallyCols; c++) {
                        final String formula = ExcelFileWrapper.computeReference.SUM(presentation._15_MIN_TAB,
                                new int[]{rowID, presentation.startDataCol() + c},
                                new int[]{rowID + 3, presentation.startDataCol() + c});
                        targetSheet.setCellFormula(rowID, presentation.startDataCol() + c, formula);
                    }
                }
            }

        }


    }


}
