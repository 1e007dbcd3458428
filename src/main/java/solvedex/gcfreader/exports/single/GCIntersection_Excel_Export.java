/*
 * Builds an Excel turning-movement workbook for one intersection count file. canExport turns away
 * data that is not an intersection or whose interval gives zero periods per hour. doExport calls
 * store, which creates the sheets and sets a PresentationLayout from its defaults plus the user
 * parameters. From that layout and the tallies, store derives one DataLayout, and a tab object
 * then prints into each sheet in turn, all sharing that layout. The workbook is saved under a
 * station-and-date name with a numeric suffix so an existing file is not overwritten, and it is
 * closed even when writing fails.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.single.gcintersection.DataLayout;
import solvedex.gcfreader.exports.single.gcintersection.GCIntersectionAbstractTab;
import solvedex.gcfreader.exports.single.gcintersection.GCIntersection_PresentationLayout;
import solvedex.gcfreader.exports.single.gcintersection.Tab15Min;
import solvedex.gcfreader.exports.single.gcintersection.Tab60Min;
import solvedex.gcfreader.exports.single.gcintersection.TabCrossings;
import solvedex.gcfreader.exports.single.gcintersection.TabMetadata;
import solvedex.gcfreader.exports.single.gcintersection.TabPPInput;
import solvedex.traffic.formats.ChannelDataSet;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelTurnEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GCIntersection_Excel_Export extends GCFM_SingleFileExport {

    public GCIntersection_Excel_Export() {
    }

    public String getId() {
        return "xlsx_gc_intersection";
    }

    public String getDescription() {
        return "SOLVEDEX Turning Movement Report";
    }

    public String getOrigin() {
        return WKExportOriginEnum.SOLVEDEX.name();
    }

    public String getExt() {
        return WKFileExportFormatEnum.xlsx.name();
    }

    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.tmdreport;
    }

    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {

        // A fresh layout is built here only so its default field values can be offered as the
        // parameter defaults.
        PresentationLayout pres = new PresentationLayout();
        List<FileExportContextUserParam.FileExportParam> result = new ArrayList();

        result.add(FileExportContextUserParam.FileExportParam.createAsString("data.filterclass", "List of class Ids to exclude from on-road report (comma separated)", null));
        result.add(FileExportContextUserParam.FileExportParam.createAsBoolean("data.showtotals", "Show road totals", null, null, pres.showRoadTotals));
        result.add(FileExportContextUserParam.FileExportParam.createAsEnum("data.firstdirection", "First direction", ChannelDirEnum.values(), pres.colStartDir));
        result.add(FileExportContextUserParam.FileExportParam.createAsString("data.crossingfilterclass", "List of class Ids to exclude from crossing report (comma separated)", null));
        return result;
    }

    public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {

        // The numeric codes passed to createCannotExportData identify the reason the export is
        // refused.
        if (!Intersection.isIntersection(data.header().S)) {
            return createCannotExportData(data, 125, data.header());
        }
        // Rejected here so that store and the tabs never run on an interval that yields zero
        // periods per hour.
        if (data.header().T.TD.periodsPerHour()==0) {
            return createCannotExportData(data, 126, data.header().T.TD);
        }

        // A null result means the data can be exported.
        return null;

    }

    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

        ExcelFileWrapper output = new ExcelFileWrapper();

        try {

            store(data, getContext(), output);

            // For example, with station "S1" and date part "D", the first candidate is
            // "S1_D.xlsx". If that exists, the loop tries "S1_D_1.xlsx", then "S1_D_2.xlsx", and
            // so on.
            File result = newFile(toDir, data.getStationID() + "_" + data.fileName.getDatePart()  + ".xlsx");

            int i = 1;
            while (result.exists()) {
                result = newFile(toDir, data.getStationID() + "_" + data.fileName.getDatePart()  + "_" + i + ".xlsx");
                i++;
            }
            output.saveTo(result);

            return result;

        } finally {
            // Runs whether store or saveTo succeeds or throws, so the workbook is always released.
            output.close();
        }

    }

    /**
     * Holds the sheets that store creates, so they can be handed to the tab printers.
     */
    static class AllSheets {
        ExcelFileWrapper.ExcelSheetWrapper sheetMetaData;
        ExcelFileWrapper.ExcelSheetWrapper sheet15Min;
        ExcelFileWrapper.ExcelSheetWrapper sheet60Min;
        ExcelFileWrapper.ExcelSheetWrapper peakHourDiagram;
        ExcelFileWrapper.ExcelSheetWrapper sheetCrossings;
        ExcelFileWrapper.ExcelSheetWrapper sheetPPInput;
    }

    private void store(RawTrafficDataPlusFilename data, FileExportContext context, ExcelFileWrapper output)  throws Exception {

        AllSheets sheets = new AllSheets();

        sheets.sheetMetaData = output.createSheet("Metadata");
        // The sheet name follows the data interval, so a 15-minute interval gives "15min Data".
        sheets.sheet15Min = output.createSheet(data.header().T.TD.minutes + "min Data");
        sheets.sheet60Min = output.createSheet("Hourly Data");
        sheets.sheetCrossings = output.createSheet("Crossing Data");
        sheets.sheetPPInput = output.createSheet("Input");

        PresentationLayout pres = new PresentationLayout();

        // Styles are set up once against the 15-minute sheet, before user inputs are applied, and
        // the same pres object is then shared by every tab.
        pres.initStyles(sheets.sheet15Min);
        pres.setUserInputs(getUserParam(), context);

        // Must come after setUserInputs, because the layout reads colStartDir, driveRightOrLeft,
        // addTimeSummaries and the filter lists from pres.
        DataLayout datalayout = createDataLayout(data.data, pres);

        GCIntersectionAbstractTab metadata = new TabMetadata(sheets.sheetMetaData, datalayout, pres);
        metadata.print(data.fileName, data.data, context);

        GCIntersectionAbstractTab _15Min = new Tab15Min(sheets.sheet15Min, datalayout, pres);
        _15Min.print(data.fileName, data.data, context);

        GCIntersectionAbstractTab _60Min = new Tab60Min(sheets.sheet60Min, datalayout, pres);
        _60Min.print(data.fileName, data.data, context);

        GCIntersectionAbstractTab crossings = new TabCrossings(sheets.sheetCrossings, datalayout, pres);
        crossings.print(data.fileName, data.data, context);

        GCIntersectionAbstractTab ppInput = new TabPPInput(sheets.sheetPPInput, datalayout, pres);
        ppInput.print(data.fileName, data.data, context);

    }

    private DataLayout createDataLayout(RawTrafficData data, PresentationLayout pres) {

        DataLayout layout = new DataLayout(data.header, pres);

        // The set keeps each distinct tally start time once, however many tallies share it.
        HashSet<Long> times = new HashSet<Long>();
        for (VehicleTallyRec tly : data.tallies()) {
            if (!times.contains(tly.getTimeActualStart()))
                times.add(tly.getTimeActualStart());
        }

        layout.addAllTimes(times, pres.addTimeSummaries);

        Intersection intersection = new Intersection(data.header.S);
        // The turn order depends on the drive side, which in turn sets the column order of the
        // movements.
        ChannelTurnEnum[] allTurns = pres.driveRightOrLeft ? ChannelTurnEnum.rtl() : ChannelTurnEnum.ltr();

        // Legs are walked starting from the chosen first direction.
        for (Intersection.IntersectionLeg leg : intersection.legs(pres.colStartDir, true)) {
            for (ChannelTurnEnum turn : allTurns) {
                // Each leg gets the turn movements from the opposite direction, and a selector is
                // added only when that movement has at least one channel.
                ChannelDataSet channels = intersection.getTurn(leg.dir.getOppositeDir(), turn);
                if (channels.getNumberOfChannels() > 0)
                    layout.addMovementSelector(leg, channels, data.header.S, turn);
            }
            // A crossing selector is added for every leg, even when it has no turn movements.
            layout.addCrossingSelector(leg, leg.crossing.COMBINED, data.header.S);


        }

        // Class and direction filters run only after all selectors exist, so they act on the
        // complete set.
        layout.roadClassSelectors.addSelectors(data.header, pres.filterRoadClasses);
        layout.crossingClassSelectors.addSelectors(data.header, pres.filterCrossingClasses);
        layout.legSelectors.filterLegs(pres.filterRoadDirs);

        return layout;

    }

    public static class PresentationLayout extends GCIntersection_PresentationLayout {

        /**
         * Each setting keeps its current value as the default when its parameter is absent. An
         * exception is contentDir, which is first reset to null and set only when "contentdir" is
         * given.
         */
        private void setUserInputs(FileExportContextUserParam up, FileExportContext otherContext) {
            CRM = otherContext.getCRM().getEndpoint();
            contentDir = null;
            String contentdir = up.getNamedValue("contentdir");
            if (contentdir!=null) {
                contentDir = new File(contentdir);
            }

            // valueOf throws IllegalArgumentException if the value is not a ChannelDirEnum name.
            colStartDir = ChannelDirEnum.valueOf(up.getNamedValue("data.firstdirection", colStartDir.name())); // NB: Enum def
            showRoadTotals = up.getSwitch("data.showtotals", showRoadTotals); // NB: Boolean def
            // "data.showcrossingtotals" is read here even though getParamsOptions does not offer
            // it.
            showCrossingTotals = up.getSwitch("data.showcrossingtotals", showCrossingTotals); // NB: Boolean def
            String roadfilterclass = up.getNamedValue("data.filterclass");
            // The comma-separated list is trimmed and split into integers. When the parameter is
            // absent, the previous filter is kept.
            if (roadfilterclass != null)
                filterRoadClasses = RawFmtUtils.splitInt(roadfilterclass.trim(), ',');
            String crossingfilterclass = up.getNamedValue("data.crossingfilterclass");
            if (crossingfilterclass != null)
                filterCrossingClasses = RawFmtUtils.splitInt(crossingfilterclass.trim(), ',');
            String roadfilterdir = up.getNamedValue("data.filterdir");
            if (roadfilterdir != null)
                filterRoadDirs = RawFmtUtils.splitInt(roadfilterdir.trim(), ',');

            // If "format.driveside" is not given, the drive side falls back to the one held by the
            // export context.
            driveRightOrLeft = up.getSwitch("format.driveside", otherContext.getDriveRightOrLeft());

            firstCol = up.getNamedValue("format.firstcol", firstCol);
            firstColWidth = up.getNamedValue("format.firstcolwidth", firstColWidth);
            dataColWidth = up.getNamedValue("format.datacolwidth", dataColWidth);

            cameraImageScale = up.getNamedValue("format.cameraimg.scale", cameraImageScale);
            schematicImageScale = up.getNamedValue("format.schematicimg.scale", schematicImageScale);
            mapImageScale = up.getNamedValue("format.mapimg.scale", mapImageScale);

        }



    }

}
