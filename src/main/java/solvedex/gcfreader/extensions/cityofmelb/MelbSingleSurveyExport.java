/*
 * Writes an xlsx survey workbook for one traffic data set. MelbSurveyForm computes the daily,
 * weekly and peak-hour figures, and this class writes them into a copy of a template. The instance
 * doExport and the static export both gather the start day, a vehicle filter, the template and the
 * target file, then call the worker doExport. The worker fills a Summary sheet, clones a hidden
 * week sheet once per week and fills each clone day by day. It also adds one summary row per week,
 * then recalculates and saves. Paths, user, project and parameters all come from the export
 * context, so that context must be set first.
 */
package solvedex.gcfreader.extensions.cityofmelb;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SolveDexProject;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcfreader.exports.CarTruckDetectorFactory;
import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.single.GCFM_SingleFileExport;
import solvedex.traffic.formats.PeakHourDayData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public class MelbSingleSurveyExport extends GCFM_SingleFileExport {

    @Override
	public String getId() {
		return "xlsx_cityofmelbourne_single";
	}

	@Override
	public String getDescription() {
	    return "City of Melbourne Survey Form";
	}

	@Override
	public String getOrigin() {
		return WKExportOriginEnum.CityOfMelbourne.getTitle();
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.xlsx.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.trafficreport;
	}

	@Override
	public String getDefaultTemplateFilename() {
		return "xlsx_cityofmelbourne_single.xlsx";
	}

	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		var result = new ArrayList<FileExportContextUserParam.FileExportParam>();
		// The only user parameter; MelbSurveyForm.compute receives it as the day the weeks start
		// on.
		result.add(new FileExportContextUserParam.FileExportParam("startday", Integer.class, "Start day (1=Sun, 7=Sat)", 0));
		return result;
	}


	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
	    // Returns null when MelbSurveyForm.canRun accepts the header, and otherwise a
	    // CannotExportData without details.
	    return (MelbSurveyForm.canRun(data.header())) ? null : createCannotExportData(null, null);
	}

    /**
     * Accepts every vehicle; both export paths build their filter through this method.
     */
    Predicate<VehicleRec> newFilter(RawTrafficDataHeader header) throws Exception {
        return VehicleFilterFactory.acceptAll();
    }

    @Override
    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

		// Defaults to 0 when the user gave no start day.
		final int startDOW = super.getContext().getUserParam().getNamedValue("startday", 0);

		var resultFile = newFile(toDir, this, data.getStationID(), null);
		var filter = newFilter(data.header());

		File templateFile = super.getContext().getTemplateFile(getDefaultTemplateFilename());

		// No interruptor is passed here, and the returned form is dropped because the caller only
		// gets the file.
		doExport(data, filter, super.getContext().getUser(), super.getContext().getProject(), startDOW, templateFile, resultFile, null);

		return resultFile;
	}

    /**
     * Creates a fresh exporter bound to the given context, so it can run outside the instance
     * path, and returns the computed form.
     */
    protected static MelbSurveyForm export(final RawTrafficDataPlusFilename data,
            final boolean useMetricOrUSC, final FileExportContext context, final File toDir, final BooleanSupplier interruptor) throws Exception
    {
        final MelbSingleSurveyExport e = new MelbSingleSurveyExport();
        e.setContext(context);
        final File templateFile = context.getTemplateFile(e.getDefaultTemplateFilename());
        e.init(context.getUserParam().toString(), data, null);

        final File resultFile = newFile(toDir, e, data.getStationID(), null);
        final var filter = e.newFilter(data.header());
        // Defaults to -1 here, unlike the 0 used by the instance export.
        final int startDOW = context.getUserParam().getNamedValue("startday", -1);
        return e.doExport(data, filter, context.getUser(), context.getProject(), startDOW, templateFile, resultFile, interruptor);
    }

    protected MelbSurveyForm doExport(RawTrafficDataPlusFilename data, 
            Predicate<VehicleRec> filter, GCFReaderApplicationUser user, SolveDexProject project, int startDOW,
            File templateFile, File resultFile, BooleanSupplier interruptor) throws Exception
    {
        final MelbSurveyForm form = new MelbSurveyForm();
        form.resultFile = resultFile;

        final String TEMPLATE_WEEK = "template-week";
        final Predicate<VehicleRec> truckDetector = CarTruckDetectorFactory.TC.create(data.header(), null);
        // All figures are computed before any workbook is opened, using the TC truck detector
        // built from the header.
        form.compute(user, project, data.data, filter, truckDetector, startDOW, interruptor);

        ExcelFileWrapper workbook = null;
        ExcelFileWrapper.ExcelSheetWrapper sheetSummary = null;
        ExcelFileWrapper.ExcelSheetWrapper sheetWeekTemplate = null;

        // With a template, the result file starts as a copy of it, so its layout is kept. Without
        // one, a blank workbook with only a Summary sheet is used.
        if (templateFile.exists()) {
            CopyUtils.copy(templateFile, form.resultFile);
            workbook = new ExcelFileWrapper(form.resultFile, false);
            sheetSummary = workbook.getSheet("Summary");
            sheetWeekTemplate = workbook.getSheet("template-week");
        }
        else {
            workbook = new ExcelFileWrapper();
            sheetSummary = workbook.createSheet("Summary");        
        }

        // Covers both a template without a week sheet and the case with no template. The hidden
        // sheet serves only as the source for clones.
        if (sheetWeekTemplate == null) {
            sheetWeekTemplate = workbook.createSheet(TEMPLATE_WEEK);
        }

        sheetWeekTemplate.hide();
        applySummary(form, sheetSummary);

        SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat("yyyy-MM-dd");

        // Every week sheet is cloned before any is filled, so each clone starts from the unfilled
        // template. Each clone is named after its week start in yyyy-MM-dd form.
        for (Long wk : form.getWeeks()) {
            String sheetname = sdf.format(wk);
            sheetWeekTemplate = workbook.getSheet(TEMPLATE_WEEK);
            sheetWeekTemplate.cloneTo(sheetname);
        }

        int weekindex = 0;
        for (Long wk : form.getWeeks()) {
            String sheetname = sdf.format(wk);
            ExcelFileWrapper.ExcelSheetWrapper sheetWeek = workbook.getSheet(sheetname);

            var weekData = form.getWeekStarting(wk);
            // Days fill columns 2 to 8 with Monday (1) first and Sunday (0) last; for example,
            // Wednesday (3) goes to column 4.
            applyDay(weekData, 1, sheetWeek, 2);
            applyDay(weekData, 2, sheetWeek, 3);
            applyDay(weekData, 3, sheetWeek, 4);
            applyDay(weekData, 4, sheetWeek, 5);
            applyDay(weekData, 5, sheetWeek, 6);
            applyDay(weekData, 6, sheetWeek, 7);
            applyDay(weekData, 0, sheetWeek, 8);
            applyWeekSummary(weekData, sheetSummary, weekindex);
            weekindex++;
        }


        // Saving and closing sit in finally, so the file is still written and released when
        // recalculation throws.
        try {
            workbook.recalculate();
        }
        finally {
            workbook.saveTo(form.resultFile);
            workbook.close();
        }
        return form;
    }

    /**
     * Survey details go to column 1 of rows 5 to 10, speed zone and road class to column 6,
     * coordinates to column 7, and the application version to row 26.
     */
    private void applySummary(MelbSurveyForm form, ExcelFileWrapper.ExcelSheetWrapper sheet) {
        sheet.setCellValue(5, 1, form.survey.Survey_Company_Name);
        sheet.setCellValue(6, 1, form.survey.Street_Name());
        sheet.setCellValue(7, 1, form.survey.Suburb());
        sheet.setCellValue(8, 1, form.survey.Location());
        sheet.setCellValue(9, 1, RawFmtUtils.newGregorianCalendar(form.survey.Date()));
        sheet.setCellValue(10, 1, form.survey.Road_Section_ID());

        sheet.setCellValue(7, 6, form.survey.Speed_Zone());
        sheet.setCellValue(8, 6, form.survey.Road_Classification());
        sheet.setCellValue(9, 7, form.survey.GPS_information().getLatitude());
        sheet.setCellValue(10, 7, form.survey.GPS_information().getLongitude());
        

        sheet.setCellValue(26, 1, GCFReaderApplication.VERSION.GUI);
    }

    private void applyDay(MelbSurveyForm.MelbSurveyForm_WeeklyReport data, int dowSunEq0, ExcelFileWrapper.ExcelSheetWrapper toSheet, int toCol) {

        final MelbSurveyForm.MelbSurveyForm_DailyTrafficRawData w = data.traffic_all.getDOW(dowSunEq0);

        toSheet.setCellValue(4, toCol, RawFmtUtils.newGregorianCalendar(w.getTime()));

        final int totalVehs = w.getVehicles();
        // A day without vehicles keeps only its date; its hourly rows 7 to 30 and its truck cell
        // stay as the template had them.
        if (totalVehs == 0) {
            return;
        }

        for (int hod = 0; hod < 24; hod++) {
            final int countVehs = w.getVehicles(hod);
            toSheet.setCellValue(7 + hod, toCol, countVehs);
        }

        // rounded to the nearest quarter
        double fractionTrucks = Math.round(w.getFractionTrucks() * 4) / 4.0;
        // For example, 0.3 gives round(1.2) = 1 and is written as 0.25, while 0.4 gives round(1.6)
        // = 2 and is written as 0.5.
        toSheet.setCellValue(32, toCol, fractionTrucks);
    }


    private void applyWeekSummary(MelbSurveyForm.MelbSurveyForm_WeeklyReport data,
            ExcelFileWrapper.ExcelSheetWrapper summarySheet, int weekIndex) {

        // One row per week from row 6, starting at column 9. It holds the week number counted from
        // 1, then the start and end dates, then 5-day AADT, 7-day AADT and light vehicle fraction,
        // each for all, n_e and s_w in columns 12 to 20.
        int row = 6 + weekIndex;
        int col = 9;

        summarySheet.setCellValue(row, col++, weekIndex + 1);
        summarySheet.setCellValue(row, col++, RawFmtUtils.newGregorianCalendar(data.getTime()));
        summarySheet.setCellValue(row, col++, RawFmtUtils.newGregorianCalendar(data.getEndTime()));

        summarySheet.setCellValue(row, col++, data.traffic_all.Average_5_Day_AADT());
        summarySheet.setCellValue(row, col++, data.traffic_n_e.Average_5_Day_AADT());
        summarySheet.setCellValue(row, col++, data.traffic_s_w.Average_5_Day_AADT());

        summarySheet.setCellValue(row, col++, data.traffic_all.Average_7_Day_AADT());
        summarySheet.setCellValue(row, col++, data.traffic_n_e.Average_7_Day_AADT());
        summarySheet.setCellValue(row, col++, data.traffic_s_w.Average_7_Day_AADT());

        summarySheet.setCellValue(row, col++, data.traffic_all.Average_Light_vehicle_fraction());
        summarySheet.setCellValue(row, col++, data.traffic_n_e.Average_Light_vehicle_fraction());
        summarySheet.setCellValue(row, col++, data.traffic_s_w.Average_Light_vehicle_fraction());

        // Peak data always takes ten columns from 21. The AM count goes to 21, then two columns
        // are left untouched, and the AM start and start plus one hour go to 24 and 25. The PM
        // count goes to 26, two more columns are left untouched, and the PM hour goes to 29 and
        // 30. Without peak data all ten are skipped, so speeds still land in 31 to 33 and the
        // Average_85Pct values in 34 to 36.
        PeakHourDayData PH = data.getPeakHourData().BOTH.PEAK;

        if (PH != null) {
            summarySheet.setCellValue(row, col++, PH.AM.value);
            col += 2;
    
            summarySheet.setCellValue(row, col++, RawFmtUtils.newGregorianCalendar(PH.AM.getTime()));
            summarySheet.setCellValue(row, col++, RawFmtUtils.newGregorianCalendar(PH.AM.getTime() + RawFmtUtils.MSEC_IN_HOUR));
    
            summarySheet.setCellValue(row, col++, PH.PM.value);
            col += 2;
    
            summarySheet.setCellValue(row, col++, RawFmtUtils.newGregorianCalendar(PH.PM.getTime()));
            summarySheet.setCellValue(row, col++, RawFmtUtils.newGregorianCalendar(PH.PM.getTime() + RawFmtUtils.MSEC_IN_HOUR));
        }
        else
            col += 10;

        summarySheet.setCellValue(weekIndex + 6, col++, data.traffic_all.Average_Speed());
        summarySheet.setCellValue(weekIndex + 6, col++, data.traffic_n_e.Average_Speed());
        summarySheet.setCellValue(weekIndex + 6, col++, data.traffic_s_w.Average_Speed());

        summarySheet.setCellValue(weekIndex + 6, col++, data.traffic_all.Average_85Pct());
        summarySheet.setCellValue(weekIndex + 6, col++, data.traffic_n_e.Average_85Pct());
        summarySheet.setCellValue(weekIndex + 6, col++, data.traffic_s_w.Average_85Pct());
    }

}
