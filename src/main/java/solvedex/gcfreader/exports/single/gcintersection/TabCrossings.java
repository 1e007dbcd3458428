/*
 * Builds the crossing-data worksheet for an intersection export: a title block, a grid of
 * 15-minute crossing counts per leg and class, and a summary block of AM and PM pedestrian and
 * cyclist totals. print runs the steps in order. print15MinTallies writes the headers and the grid
 * and, as it goes, collects the counts into a PedBikeSummary keyed by leg. printSummary then reads
 * that summary to fill the bottom table, so it must run after the grid pass.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.PeakHourDayData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.HashMap;
import java.util.Map;

public class TabCrossings extends GCIntersectionAbstractTab {
    public TabCrossings( ExcelFileWrapper.ExcelSheetWrapper target, DataLayout datalayout, GCIntersection_PresentationLayout presentation) {
        super(target,datalayout, presentation);
    }
    /**
     * Pair of AM and PM counters; total() is their sum.
     */
    static class OnePedBike {
        public int AM, PM;
        public int total() { return AM+PM; }
        /**
         * Any period value other than AM goes into the PM counter.
         */
        private void add(PeakHourDayData.PeakTimePeriod period, int count) {
            if (period== PeakHourDayData.PeakTimePeriod.AM) AM+=count; else PM+=count;
        }
        public void add(OnePedBike other) {
            AM += other.AM; PM+=other.PM;
        }
    }
    /**
     * Per-leg counters split into pedestrians, bikes and everything else.
     */
    static class PedBikeSummaryByLeg {
        private final ChannelDirEnum leg;
        PedBikeSummaryByLeg(ChannelDirEnum l) { leg=l; }
        public final OnePedBike peds = new OnePedBike();
        public final OnePedBike bikes = new OnePedBike();
        public final OnePedBike others = new OnePedBike();
        public void add(ClassSelector vc, PeakHourDayData.PeakTimePeriod pp, int count) {
            // isBike is tested first, so a class flagged as both bike and ped is counted as a
            // bike.
            if (vc.isBike) bikes.add(pp,count);
            else if (vc.isPed) peds.add(pp,count);
            else others.add(pp,count);
        }
        /**
         * Sums only peds and bikes and leaves the others counter out; this is the figure shown in
         * the summary Total row for the leg.
         */
        public OnePedBike total() {
            OnePedBike result = new OnePedBike();
            result.add(peds);
            result.add(bikes);
            return result;
        }
    }
    /**
     * Creates one PedBikeSummaryByLeg per leg the first time that leg gets a count; a leg never
     * seen has no entry, and printSummary shows it as zeros.
     */
    static class PedBikeSummary {
        public final Map<ChannelDirEnum, PedBikeSummaryByLeg> byLegs = new HashMap<>();
        public void add(ChannelDirEnum leg, ClassSelector vc, PeakHourDayData.PeakTimePeriod pp, int count) {
            PedBikeSummaryByLeg byLeg = byLegs.get(leg);
            if (byLeg==null) {
                byLeg = new PedBikeSummaryByLeg(leg);
                byLegs.put(leg,byLeg);
            }
            byLeg.add(vc,pp,count);
        }
        public OnePedBike bikesTotal() {
            OnePedBike result = new OnePedBike();
            for(PedBikeSummaryByLeg l:byLegs.values()) result.add(l.bikes);
            return result;
        }
        public OnePedBike pedsTotal() {
            OnePedBike result = new OnePedBike();
            for(PedBikeSummaryByLeg l:byLegs.values()) result.add(l.peds);
            return result;
        }
        /**
         * Grand total over all legs, again peds and bikes only, matching
         * PedBikeSummaryByLeg.total.
         */
        public OnePedBike total() {
            OnePedBike result = new OnePedBike();
            for(PedBikeSummaryByLeg l:byLegs.values()) { result.add(l.peds); result.add(l.bikes); }
            return result;
        }
    }
    public void print(  RawTrafficDataFilename fileName,
                        RawTrafficData data,
                        FileExportContext context
                    ) throws Exception {
        titleBlock.print("Crossing Data", fileName, data, context);
        // The crossing-column helper is built from the header's S section and passed to both
        // steps; only the tally pass uses it, to pick the leg each count is filed under.
        TabPPInput.GetCrossingColumn getCrossingColumn = new TabPPInput.GetCrossingColumn(data.header.S);
        PedBikeSummary pedBike = print15MinTallies(data, datalayout, presentation, getCrossingColumn);
        printSummary(pedBike, datalayout, presentation, getCrossingColumn);
    }
    private PedBikeSummary print15MinTallies(RawTrafficData data, DataLayout datalayout, GCIntersection_PresentationLayout presentation, TabPPInput.GetCrossingColumn getCrossingColumn) {
        // One column per used crossing class plus one for the total; for example, 3 used classes
        // give a span of 4 columns, with class headers at col to col+2 and TOTAL at col+3.
        int colSpanInLeg = datalayout.crossingClassSelectors.getUsed().size()+1;
        for(LegSelector lS:datalayout.legSelectors.active()) {
            int outerCol = lS.crossingSelectors.getFirstID();
            int col = presentation.getCrossingStartLegCol(outerCol, datalayout);
            // The leg label sits three rows above the data start and is merged across the leg
            // span; class names go on the row just above the data.
            targetSheet.setCellValue(presentation.rows.startData-3, col,lS.getDirectionLabel());
            setMergedStyledValuesInRow(presentation.rows.startData-3,col,colSpanInLeg, presentation.styleGreyBoldCentered);
            int i=0;
            for(ClassSelector vc:datalayout.crossingClassSelectors.getUsed()) {
                targetSheet.setCellValue(presentation.rows.startData-1, col + i, vc.fieldName);
                targetSheet.setBorderInRow(presentation.rows.startData-1,col+i, 1);
                i++;
            }
            applyHeaderRow(presentation.rows.startData-1, col + i, presentation.lan.TOTAL);
        }
        super.setValueStyleBorder(presentation.rows.startData-3, presentation.startDataCol()-1, presentation.lan.LEG, presentation.styleGreyBoldCentered,1);
        setValueStyleBorder(presentation.rows.startData-1, presentation.startDataCol()-1, presentation.lan.TIME_INTERVAL, presentation.styleCenteredBold,1);
        WriteTimeColumn writeTimeColumn = new WriteTimeColumn(this);
        writeTimeColumn.write(data.header.T.TD, datalayout);
        PedBikeSummary result = new PedBikeSummary();
        for(VehicleTallyRec tly: data.tallies()) {
            RowNumber row = datalayout.getRow(tly, presentation.addTimeSummaries);
            // A tally that the layout gives no row, or no crossing column (-1), is skipped and
            // never reaches the summary.
            if (row!=null) {
                int outerCol = datalayout.getCrossingColOuter(tly);
                if (outerCol==-1) continue;
                int col = presentation.getCrossingStartLegCol(outerCol, datalayout);
                int total = 0;
                for(ClassSelector vc:datalayout.crossingClassSelectors.getUsed()) {
                    Number n = datalayout.getCrossingValue(tly, vc.classIndex);
                    // A null value leaves the cell blank and adds nothing to the row total or the
                    // summary.
                    if (n!=null) {
                        total += n.intValue();
                        // The AM/PM bucket comes from the tally's time, and the summary leg comes
                        // from getCrossingColumn rather than from outerCol.
                        PeakHourDayData.PeakTimePeriod pp = PeakHourDayData.PeakTimePeriod.getFromTime(tly.getTime());
                        result.add(getCrossingColumn.getCrossingLeg(tly), vc, pp, n.intValue());
                        int rowV = presentation.rows.startData+row.ID;
                        targetSheet.setCellValue(rowV, col, n);
                        targetSheet.setCellBorder(rowV, col, 1);
                    }
                    // The column moves on even when the value is null, so each count stays under
                    // its class header.
                    col++;
                }
                // The row total covers every used class, others included, and is written only when
                // showCrossingTotals is set, although the TOTAL header is always written.
                if (presentation.showCrossingTotals) {
                    applySummary(presentation.rows.startData+row.ID,col,total);
                    col++;
                }
            }
        }
        return result;
    }

    private void printSummary(PedBikeSummary summary, DataLayout datalayout, GCIntersection_PresentationLayout presentation, TabPPInput.GetCrossingColumn getCrossingColumn) {
        // Six rows from startSummary: a header row, then pedestrian AM, cyclist AM, pedestrian PM,
        // cyclist PM and Total, all set to the thick row height.
        int startRow = presentation.rows.startSummary;
        applyFirstColumn(startRow,presentation.firstCol, null);
        applyFirstColumn(startRow+1, presentation.firstCol, presentation.lan.PEDESTRIANS_AM);
        applyFirstColumn(startRow+2, presentation.firstCol, presentation.lan.CYCLISTS_AM);
        applyFirstColumn(startRow+3, presentation.firstCol, presentation.lan.PEDESTRIANS_PM);
        applyFirstColumn(startRow+4, presentation.firstCol, presentation.lan.CYCLISTS_PM);
        applyFirstColumn(startRow+5, presentation.firstCol, presentation.lan.TOTAL);
        for(int n=0; n<6; n++) targetSheet.setRowHeight(startRow + n, presentation.thickRowHeight);
        int n=1;
        // Leg columns start at firstCol+1 in active-leg order; a leg with no summary entry gets
        // zeros rather than blank cells.
        for(LegSelector d:datalayout.legSelectors.active()) {
            setValueStyleBorder(startRow,presentation.firstCol +n,d.getDirectionLabel(), presentation.styleGreyBoldCentered,1);
            PedBikeSummaryByLeg l = summary.byLegs.get(d.dir());
            if (l!=null) {
                targetSheet.setCellValue(startRow + 1, presentation.firstCol + n, l.peds.AM);
                targetSheet.setCellValue(startRow + 2, presentation.firstCol + n, l.bikes.AM);
                targetSheet.setCellValue(startRow + 3, presentation.firstCol + n, l.peds.PM);
                targetSheet.setCellValue(startRow + 4, presentation.firstCol + n, l.bikes.PM);
                applySummary(startRow + 5, presentation.firstCol + n, l.total().total());
            } else {
                targetSheet.setCellValue(startRow + 1, presentation.firstCol + n, 0);
                targetSheet.setCellValue(startRow + 2, presentation.firstCol + n, 0);
                targetSheet.setCellValue(startRow + 3, presentation.firstCol + n, 0);
                targetSheet.setCellValue(startRow + 4, presentation.firstCol + n, 0);
                applySummary(startRow + 5, presentation.firstCol + n, 0);

            }
            n++;
        }

        { // total columns
            // After the loop, n is the active-leg count plus one, so the grand total column sits
            // right after the last leg; with 4 legs it is firstCol+5.
            applyHeaderRow(startRow, presentation.firstCol + n, presentation.lan.TOTAL);
            applySummary(startRow + 1, presentation.firstCol + n, summary.pedsTotal().AM);
            applySummary(startRow + 2, presentation.firstCol + n, summary.bikesTotal().AM);
            applySummary(startRow + 3, presentation.firstCol + n, summary.pedsTotal().PM);
            applySummary(startRow + 4, presentation.firstCol + n, summary.bikesTotal().PM);
            applySummary(startRow + 5, presentation.firstCol + n, summary.total().total());
        }

        { // PEAK HOUR totals col
            // The peak-hour block is placed from n alone. With 4 active legs, n is 5, so the AM/PM
            // labels go in column 8 and the peds-plus-bikes totals in column 9, on the cyclist AM
            // and PM rows.
            final int COL = n+3;
            applyHeaderRow(startRow, COL + 1, presentation.lan.TOTAL);
            applyFirstColumn(startRow + 2, COL, presentation.lan.AM);
            applyFirstColumn(startRow + 4, COL, presentation.lan.PM);
            applySummary(startRow+2,COL+1,summary.total().AM);
            applySummary(startRow+4,COL+1,summary.total().PM);
        }

    }
}
