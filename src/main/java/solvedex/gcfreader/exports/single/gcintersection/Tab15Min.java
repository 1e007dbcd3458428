/*
 * Fills the 15-minute sheet of a classified intersection workbook. Raw vehicle tallies are written
 * as numbers, while the all-movements sums and the subtotal rows are written as spreadsheet
 * formulas over those numbers. print runs the steps in a fixed order. Road class title references
 * are assigned first, then tallies are written and summed into a GCIntersection_Total. Then
 * OutsideColumnStyling stores column starts on the DataLayout leg and movement selectors, which
 * Top3Rows, printAllMovements and computeAllMovementsFormula read afterwards. Tab60Min reuses
 * OutsideColumnStyling and Top3Rows to lay out its own header the same way.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.PeakHourDayData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.ComputePeakHourFactor;

import java.util.List;

public class Tab15Min extends GCIntersectionAbstractTab {
    public Tab15Min(ExcelFileWrapper.ExcelSheetWrapper target, DataLayout datalayout, GCIntersection_PresentationLayout presentation) {
        super(target, datalayout, presentation);
    }

    @Override
    public void print(RawTrafficDataFilename fileName, RawTrafficData unit, FileExportContext context) throws Exception {

        {
            // The title carries the tally duration in minutes from the data header, so the wording
            // follows the interval stored in the file.
            final String specificTitle = "Classified Intersection Data - " + unit.header.T.TD.minutes + " min";
            titleBlock.print(specificTitle, fileName, unit, context);
        }

        {
            // cell references to the road class titles, used by the header rows
            int order = 0;
            int col = 0;
            // Each used road class gets a reference to a cell in the startSummary row of the
            // 15-minute tab, two columns apart per class (startDataCol, +2, +4 and so on). The
            // header rows later write these references as formulas, so their class titles follow
            // those cells. This block must therefore run before write15MinPeriodicTitles.
            for (ClassSelector vc : datalayout.roadClassSelectors.getUsed()) {
                col = presentation.startDataCol() + order * 2;
                vc.cellReference = ExcelFileWrapper.computeReference.getCell(presentation._15_MIN_TAB, presentation.rows.startSummary, col);

                order++;
            }
        }

        // The returned summary holds the day's values split by AM/PM, class index and truck flag,
        // and feeds the road class summary block further down.
        GCIntersection_Total summary = print15MinTallies(unit.tallies(), datalayout, presentation);

        OutsideColumnStyling outsideColStyle;
        {
            outsideColStyle = write15MinPeriodicTitles(datalayout, presentation, unit.header.T.TD);
        }

        // Must come after write15MinPeriodicTitles, because it reads lastColStart and each
        // movement's colStart, which assignColStartsToSelectors sets.
        printAllMovements(outsideColStyle);

        printPeakHours(unit);

        {
            // Reads the summary returned by print15MinTallies, so it has to run after the tallies
            // are printed.
            RoadClassSummariesAMPM roadClassSummaries = new RoadClassSummariesAMPM(this);
            roadClassSummaries.printTitles(datalayout);
            roadClassSummaries.printSummaries(summary, datalayout);
        }

        addImages(fileName.getStationID(), context);
    }

    /**
     * Works out where each leg block and each movement block starts on the sheet, and where the
     * all-movements block begins (lastColStart). Call assignColStartsToSelectors before
     * setStylesForLegLabels or before reading lastColStart, which stays 0 until then.
     */
    static class OutsideColumnStyling {

        private final GCIntersectionAbstractTab tab;
        private int lastColStart;


        OutsideColumnStyling(GCIntersectionAbstractTab tab) {
            this.tab = tab;
        }

        public void assignColStartsToSelectors(DataLayout datalayout) {
            int lastVal = 0;
            LegSelector lS = null;
            List<LegSelector> active = datalayout.legSelectors.active();
            for (int legIndex = 0; legIndex < active.size(); legIndex++) {

                if (lS != null) {
                    // lastVal keeps the previous leg's start column, which the final step uses to
                    // estimate the width of the last leg.
                    lastVal = lS.colStart;
                }
                lS = active.get(legIndex);
                int outerCol = lS.movementSelectors.getFirstID();

                // A leg starts at the column of its first movement.
                lS.colStart = tab.presentation.getRoadStartLegCol(outerCol, datalayout);

                int movementIndex = 0;
                for (MovementSelector ms : lS.movementSelectors.active()) {
                    // Movements in a leg sit side by side. Each is as wide as the used road
                    // classes, plus one total column when showRoadTotals is set. For example, 3
                    // classes with totals give a width of 4, so the movements start at colStart,
                    // +4 and +8.
                    ms.colStart = lS.colStart + (movementIndex * (datalayout.roadClassSelectors.getUsed().size() + (tab.presentation.showRoadTotals ? 1 : 0)));
                    movementIndex++;
                }
            }
            // The last leg is taken to be as wide as the one before it, and the all-movements
            // block starts just past it. For example, legs at 2, 8 and 14 give lastColStart 14 + 6
            // = 20. With a single leg, lastVal stays 0 and lastColStart becomes twice that leg's
            // start. At least one active leg is required, since lS is read here.
            lastColStart = lS.colStart + (lS.colStart - lastVal);
        }

        public void setStylesForLegLabels(DataLayout datalayout) {
            // set leg labels
            List<LegSelector> active = datalayout.legSelectors.active();
            // Each leg label is merged from its own start up to the next leg's start, so it spans
            // all its movement columns. The last leg has no next leg and is handled below.
            for (int i = 1; i < active.size(); i++) {
                int legCol = active.get(i - 1).colStart;
                int colSpanInLeg = active.get(i).colStart - legCol;
                tab.setMergedStyledValuesInRow(tab.presentation.rows.startData - 3, legCol, colSpanInLeg, tab.presentation.styleGreyBoldCentered);
            }
            // last
            if (lastColStart > 0) {
                // The last leg's label spans up to lastColStart. This is skipped while
                // lastColStart is still 0, that is, before assignColStartsToSelectors has run.
                int legCol = active.get(active.size() - 1).colStart;
                int colSpanInLeg = lastColStart - legCol;
                tab.setMergedStyledValuesInRow(tab.presentation.rows.startData - 3, legCol, colSpanInLeg, tab.presentation.styleGreyBoldCentered);
            }


        }

    }

    /***
     *
     *  this holds the header information and the sub header information for each of the movements and total
     *
     */
    static class Top3Rows {
        private final GCIntersectionAbstractTab parent;

        public Top3Rows(GCIntersectionAbstractTab parent) {
            this.parent = parent;
        }

        /**
         * Writes the three header rows above startData. Row -3 holds the approach and leg labels,
         * row -2 the movement names and the all-movements title, and row -1 the road class titles
         * and total headers. Returns the column just past the last movement block, or -1 when no
         * movement is active.
         */
        public int print(DataLayout datalayout, GCIntersection_PresentationLayout presentation, OutsideColumnStyling outsideColStyle) {
            parent.targetSheet.setRowHeight(presentation.rows.startData - 3, presentation.thickRowHeight);
            parent.targetSheet.setRowHeight(presentation.rows.startData - 2, presentation.thickRowHeight);
            parent.targetSheet.setRowHeight(presentation.rows.startData - 1, presentation.thickRowHeight);
            parent.applyHeaderRow(presentation.rows.startData - 3, presentation.startDataCol() - 1, presentation.lan.APPROACH);

            // set leg labels
            for (LegSelector lS : datalayout.legSelectors.active()) {
                // Leg labels are written as formulas from the selector, replacing any plain value
                // already in that cell.
                parent.targetSheet.setCellFormula(presentation.rows.startData - 3, lS.colStart, lS.getDirectionLabelFormula());
            }

            // - write ALL movements
            final int colsPerMovement = datalayout.roadClassSelectors.getUsed().size() + (presentation.showRoadTotals ? 1 : 0);
            parent.applyHeaderRow(presentation.rows.startData - 2, outsideColStyle.lastColStart, presentation.lan.ALL_MOVEMENTS);
            // The all-movements title starts at lastColStart and is merged over the same width as
            // one movement block.
            parent.setMergedStyledValuesInRow(presentation.rows.startData - 2, outsideColStyle.lastColStart, colsPerMovement, presentation.styleYellowBoldCentered);
            {// write titles of road class
                int col = 0;
                for (ClassSelector vc : datalayout.roadClassSelectors.getUsed()) {
                    parent.targetSheet.setCellFormula(presentation.rows.startData - 1, outsideColStyle.lastColStart + col, vc.cellReference);
                    parent.targetSheet.setCellBorder(presentation.rows.startData - 1, outsideColStyle.lastColStart + col, 1);
                    col++;
                }
                // This total header is written even when showRoadTotals is off, matching
                // printAllMovements, which always writes a total column for this block.
                parent.applyHeaderRow(presentation.rows.startData - 1, outsideColStyle.lastColStart + col, presentation.lan.TOTAL);
            }

            // print title
            parent.setValueStyleBorder(presentation.rows.startData - 2, presentation.startDataCol() - 1, presentation.lan.MOVEMENT, presentation.styleGreenBoldCentered, 1);
            parent.setValueStyleBorder(presentation.rows.startData - 1, presentation.startDataCol() - 1, presentation.lan.TIME_INTERVAL, presentation.styleCenteredBold, 1);

            int col = -1;
            int outerCol = 0;
            for (MovementSelector mvm : datalayout.movementSelectors.active()) {
                // Header positions come from getRoadStartLegCol with the movement's order among
                // the active movements, as in print15MinTallies. The all-movements sums instead
                // use the colStart from OutsideColumnStyling, so both schemes have to give the
                // same columns.
                col = presentation.getRoadStartLegCol(outerCol, datalayout);
                parent.targetSheet.setCellValue(presentation.rows.startData - 2, col, mvm.turn.name());
                parent.setMergedStyledValuesInRow(presentation.rows.startData - 2, col, colsPerMovement, presentation.styleGreenCentered);
                {// write titles of road class
                    for (ClassSelector vc : datalayout.roadClassSelectors.getUsed()) {
                        parent.targetSheet.setCellFormula(presentation.rows.startData - 1, col, vc.cellReference);
                        parent.targetSheet.setCellBorder(presentation.rows.startData - 1, col, 1);
                        col++;
                    }
                    if (presentation.showRoadTotals) {
                        parent.applyHeaderRow(presentation.rows.startData - 1, col, presentation.lan.TOTAL);
                        col++;
                    }
                }
                outerCol++;
            }
            // col has advanced past every class and total column of the last movement, so it marks
            // the end of the per-movement data.
            return col;
        }
    }

    /**
     * Order matters here. Column starts must exist before Top3Rows prints, and the column count
     * Top3Rows returns sizes both the subtotal formulas and the column widths. The returned object
     * carries lastColStart on to printAllMovements.
     */
    private OutsideColumnStyling write15MinPeriodicTitles(DataLayout datalayout, GCIntersection_PresentationLayout presentation, TallyDurationEnum TD) {

        OutsideColumnStyling outsideColStyles = new OutsideColumnStyling(this);

        outsideColStyles.assignColStartsToSelectors(datalayout);
        Top3Rows printTop3Rows = new Top3Rows(this);
        int col = printTop3Rows.print(datalayout, presentation, outsideColStyles);
        outsideColStyles.setStylesForLegLabels(datalayout);

        // draw time column
        {
            WriteTimeColumn writeTimeColumn = new WriteTimeColumn(this);
            writeTimeColumn.write(TD, datalayout);
        }

        // This is the number of per-movement data columns from startDataCol. For example, 4
        // movement blocks of 4 columns starting at startDataCol leave col 16 past it, so 16
        // columns get subtotals.
        final int COMPUTE_SUM_COLS = col - presentation.startDataCol();

        writeAMPMSubtotals(datalayout, COMPUTE_SUM_COLS);


        // set the width of the data columns
        final int firstCol = presentation.firstCol + 1;
        // The bound is inclusive, so COMPUTE_SUM_COLS + 1 columns starting at firstCol + 1 get the
        // data width.
        final int lastCol = COMPUTE_SUM_COLS + firstCol;
        for (int c = firstCol; c <= lastCol; c++) {
            targetSheet.setColumnWidthInCharacters(c, presentation.dataColWidth);
        }

        return outsideColStyles;

    }

    /**
     * Prints all the tallies for 15 minutes. Each of the tallies are in specific positions. Returns the summary of the day.
     *
     * @param tallies
     * @param datalayout
     * @param presentation
     */
    private GCIntersection_Total print15MinTallies(Iterable<VehicleTallyRec> tallies, DataLayout datalayout, GCIntersection_PresentationLayout presentation) {
        // Sized by sizeAll rather than by the used classes, since values are stored under each
        // selector's classIndex.
        GCIntersection_Total summary = new GCIntersection_Total(datalayout.roadClassSelectors.sizeAll());

        for (VehicleTallyRec tly : tallies) {

            // Tallies with no row (null) or no movement column (-1) in the layout are skipped, so
            // they appear neither on the sheet nor in the summary.
            RowNumber row = datalayout.getRow(tly, presentation.addTimeSummaries);
            if (row == null)
                continue;
            int outerCol = datalayout.getMovementColOuter(tly);
            if (outerCol == -1)
                continue;


            // The first class column of this tally's movement block. col then steps once per used
            // class and once more for the total.
            int col = presentation.getRoadStartLegCol(outerCol, datalayout);
            {
                // print the road classes
                int total = 0;
                for (ClassSelector vc : datalayout.roadClassSelectors.getUsed()) {
                    // A null value leaves the cell empty and out of the total, but col still
                    // advances so later classes stay in their own columns.
                    Number n = datalayout.getRoadValue(tly, vc.classIndex);
                    if (n != null) {
                        total += n.intValue();
                        summary.add(row.isAM_or_PM, vc.classIndex, vc.isTruck, n.intValue());  // store the value into the summary
                        // Row IDs from the layout are offsets below startData.
                        final int rowV = presentation.rows.startData + row.ID;
                        targetSheet.setCellValue(rowV, col, n);
                        targetSheet.setCellBorder(rowV, col, 1);
                    }

                    col++;
                }
                if (presentation.showRoadTotals) {
                    // The total covers only this tally's non-null classes, and is 0 when every
                    // value was null.
                    super.applySummary(presentation.rows.startData + row.ID, col, total);
                    col++;
                }
            }


        }
        return summary;
    }

    /**
     * Builds one SUM over a single row across every active movement of every active leg, taking
     * the cell classIndex columns past each movement's colStart. For example, movements starting
     * at columns 2 and 6 with classIndex 1 give a SUM of the cells in columns 3 and 7. classIndex
     * is the position in the used class list, since printAllMovements passes its own counter. At
     * least one active movement is needed, as SUM_Formula has no text until add is called.
     */
    private String computeAllMovementsFormula(RowNumber r, int classIndex) {
        SUM_Formula result = new SUM_Formula();
        datalayout.colsPerMovement(presentation.showRoadTotals);
        for (LegSelector l : datalayout.legSelectors.active()) {
            int mc = 0;
            for (MovementSelector mv : l.movementSelectors.active()) {
                result.add(presentation.rows.startData + r.ID, mv.colStart + classIndex);
                mc++;
            }
        }
        return result.toString();
    }

    /***
     * Used to describe a SUM statement for the spreadsheet
     */
    static class SUM_Formula {
        /**
         * Stays null until the first add, which opens the "SUM(" text. Each later add puts a comma
         * separator before its cell, so two adds followed by toString give SUM(a, b).
         */
        private StringBuilder result = null;

        public void add(int row, int col) {
            if (result == null) {
                result = new StringBuilder("SUM(");
            } else {
                result.append(", ");
            }
            String cell = ExcelFileWrapper.computeReference.getCell(row, col);
            result.append(cell);
        }

        @Override
        public String toString() {
            // Requires at least one add, since result is null before that.
            return result.toString() + ")";
        }
    }

    /**
     * Fills the all-movements block at lastColStart for each AM time row and then each PM time
     * row. Each row gets one SUM per used class across all movements, then a grey total cell
     * summing those class cells. When showRoadTotals is set, a subtotal row follows the last AM
     * row and the last PM row. The overall AM+PM row is always written.
     */
    private void printAllMovements(OutsideColumnStyling outsideColStyle) {
        // AM hours
        int RR = 0;
        for (RowNumber r : datalayout.rowTimesAM) {
            int col = 0;

            RR = presentation.rows.startData + r.ID;

            SUM_Formula totalformula = new SUM_Formula();

            for (ClassSelector vc : datalayout.roadClassSelectors.getUsed()) {
                final String formula = computeAllMovementsFormula(r, col);
                // The total sums this row's class cells in the block. For example, lastColStart 20
                // with 3 classes puts the total in column 23, summing columns 20 to 22.
                totalformula.add(RR, outsideColStyle.lastColStart + col);

                targetSheet.setCellFormula(RR, outsideColStyle.lastColStart + col, formula);
                col++;
            }
            targetSheet.setCellFormula(RR, outsideColStyle.lastColStart + col, totalformula.toString());
            targetSheet.setCellStyle(RR, outsideColStyle.lastColStart + col, presentation.styleLightGrey);


        }
        // AM subtotals
        AM_PM_RowSummary rows = new AM_PM_RowSummary(datalayout, presentation);
        if (presentation.showRoadTotals) {
            int col = 0;
            // RR still holds the last AM row, so the AM subtotal goes one row below it. It sums
            // from startData down to AMLastRow in each class column and in the total column.
            RR++;
            for (ClassSelector vc : datalayout.roadClassSelectors.getUsed()) {
                final String formula = ExcelFileWrapper.computeReference.SUM(null,
                        new int[]{presentation.rows.startData, outsideColStyle.lastColStart + col},
                        new int[]{rows.AMLastRow(), outsideColStyle.lastColStart + col});
                super.applySummaryFormula(RR, outsideColStyle.lastColStart + col, formula);
                col++;
            }
            final String formula = ExcelFileWrapper.computeReference.SUM(null,
                    new int[]{presentation.rows.startData, outsideColStyle.lastColStart + col},
                    new int[]{rows.AMLastRow(), outsideColStyle.lastColStart + col});
            super.applySummaryFormula(RR, outsideColStyle.lastColStart + col, formula);

        }


        // PM hours
        for (RowNumber r : datalayout.rowTimesPM) {
            int col = 0;

            RR = presentation.rows.startData + r.ID;

            SUM_Formula totalformula = new SUM_Formula();

            for (ClassSelector vc : datalayout.roadClassSelectors.getUsed()) {
                final String formula = computeAllMovementsFormula(r, col);
                totalformula.add(RR, outsideColStyle.lastColStart + col);

                targetSheet.setCellFormula(RR, outsideColStyle.lastColStart + col, formula);
                col++;
            }
            targetSheet.setCellFormula(presentation.rows.startData + r.ID, outsideColStyle.lastColStart + col, totalformula.toString());
            targetSheet.setCellStyle(presentation.rows.startData + r.ID, outsideColStyle.lastColStart + col, presentation.styleLightGrey);


        }

        // PM subtotals
        if (presentation.showRoadTotals) {
            int col = 0;
            // RR now holds the last PM row, so the PM subtotal goes one row below it. It sums only
            // from PMTopRow, leaving out the AM rows and the AM total row.
            RR++;
            for (ClassSelector vc : datalayout.roadClassSelectors.getUsed()) {
                final String formula = ExcelFileWrapper.computeReference.SUM(null,
                        new int[]{rows.PMTopRow, outsideColStyle.lastColStart + col},
                        new int[]{rows.PMLastRow(), outsideColStyle.lastColStart + col});
                super.applySummaryFormula(RR, outsideColStyle.lastColStart + col, formula);
                col++;
            }
            final String formula = ExcelFileWrapper.computeReference.SUM(null,
                    new int[]{rows.PMTopRow, outsideColStyle.lastColStart + col},
                    new int[]{rows.PMLastRow(), outsideColStyle.lastColStart + col});
            super.applySummaryFormula(RR, outsideColStyle.lastColStart + col, formula);

        }


        // both AM and PM
        RR++;
        RR++;
        {
            int col = 0;
            // The overall row at BOTHrow adds the AM and PM summary rows for each class column and
            // the total column.
            for (ClassSelector vc : datalayout.roadClassSelectors.getUsed()) {
                final String formula = ExcelFileWrapper.computeReference.ADD(null,
                        new int[]{rows.AMBottomSummaryRow, outsideColStyle.lastColStart + col},
                        new int[]{rows.PMBottomSummaryRow, outsideColStyle.lastColStart + col});
                applySummaryFormula(rows.BOTHrow, outsideColStyle.lastColStart + col, formula);
                col++;
            }
            final String formula = ExcelFileWrapper.computeReference.ADD(null,
                    new int[]{rows.AMBottomSummaryRow, outsideColStyle.lastColStart + col},
                    new int[]{rows.PMBottomSummaryRow, outsideColStyle.lastColStart + col});
            super.applySummaryFormula(rows.BOTHrow, outsideColStyle.lastColStart + col, formula);
        }
    }

    /***
     * The position of the AM and PM summary rows
     */
    static class AM_PM_RowSummary {
        public int PMBottomSummaryRow;

        final int AMBottomSummaryRow;
        final int BOTHrow;
        final int PMTopRow;

        final int PMLastRow() {
            return (PMBottomSummaryRow - 1);
        }

        final int AMLastRow() {
            return (AMBottomSummaryRow - 1);
        }

        /**
         * All positions come from the PM time rows. The row just above the first PM row holds the
         * AM total, so the layout must leave it free of time data. The PM total goes just below
         * the last PM row, and the overall total two rows under that. For example, startData 5 and
         * PM IDs 14 to 26 give AMBottomSummaryRow 18, PMTopRow 19, PMBottomSummaryRow 32, BOTHrow
         * 34, AMLastRow 17 and PMLastRow 31. rowTimesPM must not be empty.
         */
        AM_PM_RowSummary(DataLayout datalayout, GCIntersection_PresentationLayout presentation) {
            RowNumber rwFirstPM = datalayout.rowTimesPM.get(0);
            RowNumber rwLastPM = datalayout.rowTimesPM.get(datalayout.rowTimesPM.size() - 1);
            AMBottomSummaryRow = presentation.rows.startData + rwFirstPM.ID - 1;
            PMTopRow = presentation.rows.startData + rwFirstPM.ID;
            PMBottomSummaryRow = presentation.rows.startData + rwLastPM.ID + 1;
            BOTHrow = PMBottomSummaryRow + 2;
        }
    }

    /**
     * Runs only when addTimeSummaries is set. It writes the AM, PM and overall labels one column
     * left of the data. Then, for each of the COMPUTE_SUM_COLS columns, it writes a SUM over the
     * AM rows, a SUM over the PM rows and an ADD of those two results.
     */
    private void writeAMPMSubtotals(DataLayout datalayout, int COMPUTE_SUM_COLS) {
        if (!presentation.addTimeSummaries)
            return;

        AM_PM_RowSummary rows = new AM_PM_RowSummary(datalayout, presentation);

        applyHeaderRow(rows.AMBottomSummaryRow, presentation.startDataCol() - 1, presentation.lan.AM_TOTAL);
        applyHeaderRow(rows.PMBottomSummaryRow, presentation.startDataCol() - 1, presentation.lan.PM_TOTAL);
        applyHeaderRow(rows.BOTHrow, presentation.startDataCol() - 1, presentation.lan.OVERALL_TOTAL);

        for (int c = 0; c < COMPUTE_SUM_COLS; c++) {

            final String formula = ExcelFileWrapper.computeReference.SUM(null,
                    new int[]{presentation.rows.startData, presentation.startDataCol() + c},
                    new int[]{rows.AMLastRow(), presentation.startDataCol() + c});
            applySummaryFormula(rows.AMBottomSummaryRow, presentation.startDataCol() + c, formula);
        }
        for (int c = 0; c < COMPUTE_SUM_COLS; c++) {
            final String formula = ExcelFileWrapper.computeReference.SUM(null,
                    new int[]{rows.PMTopRow, presentation.startDataCol() + c},
                    new int[]{rows.PMLastRow(), presentation.startDataCol() + c});
            applySummaryFormula(rows.PMBottomSummaryRow, presentation.startDataCol() + c, formula);
        }

        for (int c = 0; c < COMPUTE_SUM_COLS; c++) {
            final String formula = ExcelFileWrapper.computeReference.ADD(null,
                    new int[]{rows.AMBottomSummaryRow, presentation.startDataCol() + c},
                    new int[]{rows.PMBottomSummaryRow, presentation.startDataCol() + c});
            applySummaryFormula(rows.BOTHrow, presentation.startDataCol() + c, formula);
        }
    }

    private void printPeakHours(RawTrafficData unit) throws Exception {
        // Peak hours are computed from the raw unit, not read back from the sheet.
        ComputePeakHourFactor.PeakHourFactorResult phc = ComputePeakHourFactor.compute(unit);

        // Writes a three-row block at startPeakHour, with labels in firstCol and the AM and PM
        // rows beneath the peak hour title.
        applyFirstColumn(presentation.rows.startPeakHour, presentation.firstCol, presentation.lan.PEAK_HOUR);

        applyFirstColumn(presentation.rows.startPeakHour + 1, presentation.firstCol, presentation.lan.AM);
        applyFirstColumn(presentation.rows.startPeakHour + 2, presentation.firstCol, presentation.lan.PM);

        setFieldTitle2Cells(presentation.rows.startPeakHour, presentation.startDataCol(), presentation.lan.TIME, presentation.styleCenteredBold);
        setFieldTitle2Cells(presentation.rows.startPeakHour, presentation.startDataCol() + 2, presentation.lan.VOLUME, presentation.styleCenteredBold);
        int order = 0;
        // order steps the output two columns at a time. Order 0 is the merged time pair at
        // startDataCol, and order 1 is the volume pair two columns to the right.
        int col = presentation.startDataCol() + (order * 2);
        //AM
        targetSheet.setCellValue(presentation.rows.startPeakHour + 1, col, phc.BOTH.PEAK.getPeriod(PeakHourDayData.PeakTimePeriod.AM).toHHmm());
        targetSheet.mergeCellsInRow(presentation.rows.startPeakHour + 1, col, 2);
        targetSheet.setBorderInRow(presentation.rows.startPeakHour + 1, col, 2);
        //PM
        targetSheet.setCellValue(presentation.rows.startPeakHour + 2, col, phc.BOTH.PEAK.getPeriod(PeakHourDayData.PeakTimePeriod.PM).toHHmm());
        targetSheet.mergeCellsInRow(presentation.rows.startPeakHour + 2, col, 2);
        targetSheet.setBorderInRow(presentation.rows.startPeakHour + 2, col, 2);

        order = 1;
        col = presentation.startDataCol() + (order * 2);
        //AM
        targetSheet.setCellValue(presentation.rows.startPeakHour + 1, col, Double.valueOf(phc.BOTH.PEAK.getPeriod(PeakHourDayData.PeakTimePeriod.AM).value));
        targetSheet.mergeCellsInRow(presentation.rows.startPeakHour + 1, col, 2);
        targetSheet.setBorderInRow(presentation.rows.startPeakHour + 1, col, 2);
        //PM
        targetSheet.setCellValue(presentation.rows.startPeakHour + 2, col, Double.valueOf(phc.BOTH.PEAK.getPeriod(PeakHourDayData.PeakTimePeriod.PM).value));
        targetSheet.mergeCellsInRow(presentation.rows.startPeakHour + 2, col, 2);
        targetSheet.setBorderInRow(presentation.rows.startPeakHour + 2, col, 2);
    }

    /**
     * Places the camera, schematic and map images at positions (0,10), (0,20) and (0,30). Each has
     * its own try, so a failing image is logged to the context without stopping the others or the
     * export. An image is resized only when it is non-null and its scale is positive.
     */
    private void addImages(String stationID, FileExportContext context) {

        {
            try {
                ExcelFileWrapper.ExcelEmbeddedImage image = targetSheet.setImage(0,10, presentation.getStationImage(stationID, "camera"));
                if (image != null && presentation.cameraImageScale > 0.0)
                    image.resize(presentation.cameraImageScale);
            }catch(Exception e) {
                context.log(e);
            }
        }
        {
            try {
                ExcelFileWrapper.ExcelEmbeddedImage image = targetSheet.setImage(0,20, presentation.getStationImage(stationID, "schematic"));
                if (image != null && presentation.schematicImageScale > 0.0)
                    image.resize(presentation.schematicImageScale);
            } catch(Exception e) {
                context.log(e);
            }
        }
        {
            try {
                ExcelFileWrapper.ExcelEmbeddedImage image = targetSheet.setImage(0,30, presentation.getStationImage(stationID, "map"));
                if (image != null && presentation.mapImageScale > 0.0)
                    image.resize(presentation.mapImageScale);
            } catch(Exception e) {
                context.log(e);
            }
        }

    }
}
