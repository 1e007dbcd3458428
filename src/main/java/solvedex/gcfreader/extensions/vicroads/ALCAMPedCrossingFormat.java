/*
 * Builds an xlsx pedestrian crossing count workbook from one site's raw tallies. canExport rejects
 * a site that is not an intersection, has zero periods per hour, or has no crossings. doExport
 * feeds every tally through ALCAMCrossingData.test. That method keeps only tallies on crossing
 * channels, sums pedestrian and bicycle counts into one record per tally start time, and widens
 * the survey timeframe. The header is filled from the station data, and some of its fields are
 * then overwritten from the export context. store writes a Title sheet and a data sheet into a
 * copy of the template, or into a new workbook when no template file exists.
 */
package solvedex.gcfreader.extensions.vicroads;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.Nullifier;

import solvedex.domod.PadZeroOperator;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.single.GCFM_SingleFileExport;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.TimedObjectComparator;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ALCAMPedCrossingFormat extends GCFM_SingleFileExport{

    /**
     * Holds the two target sheets so that store gets both in one argument, whether doExport took
     * them from the template or created them.
     */
    static class AllSheets {
        ExcelFileWrapper.ExcelSheetWrapper sheetTitle;
        ExcelFileWrapper.ExcelSheetWrapper sheetData;
    }

    /**
     * Header values shown on both sheets; getSurveyDate reads the parent's timeframe, so it only
     * gives the full range after every tally has gone through test.
     */
    public static class ALCAMCrossingFormatHeader {
        private ALCAMCrossingData parent;
        public String client;
        public String batch;
        public String jobNumber;
        public String jobTitle;
        public String siteID;
        public String description;
        public String surveyType;

        ALCAMCrossingFormatHeader(ALCAMCrossingData d) {
            parent = d;
        }

        public String getSurveyLocations() {
            return siteID + "-" + description;
        }

        /**
         * Spaces are removed only from the description part, so site 12 with description "Main St"
         * gives "12-MainSt"; Nullifier.notNull guards the description against null.
         */
        private String getDataTabName() {
            return siteID + "-" + Nullifier.notNull(description).toString().replace(" ", "");
        }

        private String getSurveyDate() {
            //dd/MM/yy - dd/MM/yy (XX Days)
            SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat("dd/MM/yy");
            StringBuilder result = new StringBuilder(sdf.format(parent.dates.getStartTime()));
            result.append(" - ");
            result.append(sdf.format(parent.dates.getEndTime()));
            result.append(" (");
            // The cast truncates the duration and one is added so that both end days count, e.g.
            // 6.5 days gives 6 + 1 = 7, printed as "07" by the two-digit padding.
            int days =(int)parent.dates.getDurationDays()+1; //floor
            result.append(PadZeroOperator.twodigits.apply(days));
            result.append(" Days)");

            return result.toString();
        }
    }

    //one record per tally start time
    public static class CrossingDirectionalRec implements TimedObject {
        /**
         * Start time shared by every tally merged into this record; it is also the key under which
         * byTime finds the record.
         */
        public long time;
        public int Pedestrian_IN;
        public int Pedestrian_OUT;
        public int Bike_IN;
        public int Bike_OUT;

        private CrossingDirectionalRec(long t) {
            time = t;
        }
        @Override
        public long getTime() {
            return time;
        }
        //bikes are reported together with pedestrians

        public int IN() {
            return Pedestrian_IN + Bike_IN;
        }
        public int OUT() {
            return Pedestrian_OUT + Bike_OUT;
        }
    }

    /**
     * all keeps records in the order their start times first appear, for output, while byTime
     * finds an existing record by start time; test always adds a new record to both together.
     */
    public static class ALCAMCrossingData implements Predicate<VehicleTallyRec> {
        private final Intersection intn;
        private final SpecialClassificationCounter peds;
        private final SpecialClassificationCounter bikes;

        private final ArrayList<CrossingDirectionalRec> all = new ArrayList<>();
        private final Map<Long, CrossingDirectionalRec> byTime = new HashMap<>();
        private final Timeframe dates = new Timeframe();

        public final ALCAMCrossingFormatHeader header;

        /**
         * The crossings and the pedestrian and bicycle classifiers are resolved once from the
         * header; test handles either classifier being null.
         */
        public ALCAMCrossingData(RawTrafficDataHeader h) {
            intn = new Intersection(h.S);
            peds = h.T.TC.WKID.getWKTypeClassifier(WKTypeClass.pedestrian);
            bikes = h.T.TC.WKID.getWKTypeClassifier(WKTypeClass.bicycle);

            header = new ALCAMCrossingFormatHeader(this);
            setHeader(h);
        }

        /**
         * The site ID set here also names the output file, so changing it renames the export.
         */
        public void setHeader(RawTrafficDataHeader h) {
            header.client = "Department of Transport and Planning (DTP)";
            header.batch = h.S.SL.getStationLabel(StationLabelElementField.groupname);
            header.jobNumber = h.S.SA;
            header.jobTitle = null;
            header.siteID = h.S.SI.getValue();
            header.description = h.S.SL.getStationLabel(StationLabelElementField.pathname);
            header.surveyType = "Pedestrian Counts";
        }

        /**
         * Only client, job number and job title are replaced; batch, site ID, description and
         * survey type keep the station values, because doExport calls this after the constructor
         * has set them.
         */
        public void setHeader(FileExportContext context) {
            header.client = context.getProject().client.getName();
            header.jobNumber = context.getProject().client.projectID;
            header.jobTitle = context.getProjectTitle();
        }

        /**
         * Reorders all in place and returns this for chaining; doExport does not call it, so rows
         * stay in first-seen start-time order.
         */
        public ALCAMCrossingData sortByTime() {
            TimedObjectComparator.sort(all, true);
            return this;
        }

        public Timeframe getDates() {
            return dates;
        }

        @Override
        public boolean test(VehicleTallyRec tally) {
            // A tally whose channel is not part of a crossing is rejected before any record or
            // date is touched.
            Intersection.IntersectionCrossing cs = intn.getCrossing(tally.channelID);
            if (cs == null) {
                return false;
            }

            // Tallies from different channels with the same start time share one record, so their
            // counts add together.
            CrossingDirectionalRec existing = byTime.get(tally.getTimeActualStart());
            if (existing == null) {
                existing = new CrossingDirectionalRec(tally.getTimeActualStart());
                all.add(existing);
                byTime.put(tally.getTimeActualStart(), existing);
            }

            // The timeframe is widened with getTime, while records are keyed by
            // getTimeActualStart.
            dates.update(tally.getTime());

            Number countPeds = peds != null ? peds.getCountFromTC(tally) : null;
            Number countBikes = bikes != null ? bikes.getCountFromTC(tally) : null;
            // A null count leaves the record unchanged; both pedestrian and bike counts are added
            // to the IN fields.
            if (countPeds!=null) {
                existing.Pedestrian_IN += countPeds.intValue();
            }
            if (countBikes!=null) {
                existing.Bike_IN += countBikes.intValue();
            }
            //todo map which is IN and OUT?

            return true;
        }
    }

    @Override
    public String getId() {
        return "vr_alcam_pedx";
    }
    @Override
    public String getExt() {
        return WKFileExportFormatEnum.xlsx.name();
    }
    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }
    @Override
    public String getOrigin() {
        return WKExportOriginEnum.VicDTP.getTitle();
    }
    @Override
    public String getDescription() {
        return "ALCAM Pedestrian Crossing Format";
    }
    @Override
    public String getDefaultTemplateFilename() {
        return "xlsx_alcamcrossings_single.xlsx";
    }
    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        return super.getParamsOptions();
    }

    @Override
    public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
        // The checks run in order and the first failure is returned; a null result means the data
        // can be exported.
        if (!Intersection.isIntersection(data.header().S)) {
            return createCannotExportData(data, 125, data.header());
        }
        // Zero periods per hour is rejected before any Intersection is built for the crossing
        // check.
        if (data.header().T.TD.periodsPerHour()==0) {
            return createCannotExportData(data, 126, data.header().T.TD);
        }

        Intersection intr = new Intersection(data.header().S);
        if (!intr.hasCrossings()) {
            return createCannotExportData("No crossings found", intr);
        }

        return null;
    }

    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
        ALCAMCrossingData allData = new ALCAMCrossingData(data.header());
        // The boolean from test is ignored; rejected tallies are simply not counted.
        for (VehicleTallyRec rec : data.data.tallies()) {
            allData.test(rec);
        }
        allData.setHeader(getContext());

        // The file is named by site ID alone, e.g. site 1234 gives 1234.xlsx.
        File f = GCFM_SingleFileExport.newFile(toDir, allData.header.siteID+".xlsx");
        File templateFile = getContext().getTemplateFile(getDefaultTemplateFilename());
        ExcelFileWrapper output = null;
        AllSheets sheets = new AllSheets();
        // With a template, the copy is opened, its Title and Data sheets are reused and the Data
        // sheet is renamed; without one, both sheets start blank and hold only what store writes.
        if (templateFile.exists()) {
            CopyUtils.copy(templateFile, f);
            output= new ExcelFileWrapper(f, false);
            sheets.sheetTitle = output.getSheet("Title");
            sheets.sheetData = output.getSheet("Data");
            sheets.sheetData.setName(allData.header.getDataTabName());
        } else {
            output = new ExcelFileWrapper();
            sheets.sheetTitle = output.createSheet("Title");
            sheets.sheetData = output.createSheet(allData.header.getDataTabName());
        }
        // close runs even when writing or saving throws.
        try {
            store(allData, sheets);
            output.saveTo(f);
        }
        finally {
            output.close();
        }
        return f;
    }


    /**
     * Writes the title sheet, then the data sheet headings, then the tally rows below those
     * headings.
     */
    private void store(ALCAMCrossingData data, AllSheets sheets) {
        setTitleSheet(data.header, sheets.sheetTitle);
        setDataSheetTitles(data.header, sheets.sheetData);
        setDataTallies(data, sheets.sheetData);
    }

    /**
     * The first index is the row and the second the column, fixed to the template layout; moving a
     * label in the template means changing the matching indices here.
     */
    private void setTitleSheet(ALCAMCrossingFormatHeader header, ExcelFileWrapper.ExcelSheetWrapper target) {
        //category
        target.setCellValue(11, 1, "JOB NUMBER");
        target.setCellValue(13, 1, "JOB NAME");
        target.setCellValue(15, 1, "CLIENT");
        target.setCellValue(17, 1, "SURVEY LOCATIONS");
        target.setCellValue(31, 1, "SURVEY TYPE");
        target.setCellValue(33, 1, "SURVEY DATE");

        //heading
        target.setCellValue(7, 0, header.jobTitle);
        // Without a batch the cell is set to null instead of holding the text "Batch null".
        target.setCellValue(8, 0, header.batch != null ? "Batch " + header.batch : null);

        //value
        target.setCellValue(11, 2, header.jobNumber);
        target.setCellValue(13, 2, header.jobTitle);
        target.setCellValue(15, 2, header.client);
        // The location shown is the space-free data tab name, not getSurveyLocations.
        target.setCellValue(17, 2, header.getDataTabName());
        target.setCellValue(31, 2, header.surveyType);
        target.setCellValue(33, 2, header.getSurveyDate());
    }

    private void setDataSheetTitles(ALCAMCrossingFormatHeader header, ExcelFileWrapper.ExcelSheetWrapper target) {
        target.setCellValue(5, 1, "Client");
        target.setCellValue(5, 2, header.client);
        target.setCellValue(6, 1, "Job");
        target.setCellValue(6, 2, header.jobTitle);
        target.setCellValue(7, 1, "Day/Date");
        target.setCellValue(7, 2, header.getSurveyDate());
        target.setCellValue(8, 1, "Survey Location");
        target.setCellValue(8, 2, header.getDataTabName());

        // Column headings sit in row 11, so tally rows start at row 12.
        target.setCellValue(11,0,"Date");
        target.setCellValue(11,1,"1 Pedestrian IN");
        target.setCellValue(11,2,"2 Pedestrian OUT");
    }

    private void setDataTallies(ALCAMCrossingData data, ExcelFileWrapper.ExcelSheetWrapper target) {
        int count = 0;
        // Time stamps are written as text in this pattern, not as spreadsheet date values.
        SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat("dd/MM/yyyy H:mm");
        for (CrossingDirectionalRec r : data.all) {
            target.setCellValue(12+count, 0, sdf.format(r.getTime()));
            target.setCellValue(12+count, 1, r.IN());
            target.setCellValue(12+count, 2, r.OUT());

            //at most 672 rows (one week of 15 minute periods)
            if (++count==672) {
                break;
            }
        }
    }
}
