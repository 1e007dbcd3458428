/*
 * Exports many survey files as one zip. Each input goes through the static
 * MelbSingleSurveyExport.export, which gives back a MelbSurveyForm for one station. The weekly
 * figures from those forms are gathered into a summary workbook, which is zipped together with the
 * per-station result files. Description, origin, main data and parameter options come from a held
 * MelbSingleSurveyExport instance, while the id, the zip extension and the summary template name
 * are fixed here. Progress is reported before each input and the interruptor is polled between
 * inputs; an interruption returns null before any summary or zip is made.
 */
package solvedex.gcfreader.extensions.cityofmelb;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MelbSurveyExport_Multi extends MultiFileExport{
    
    /**
     * Serves only the metadata and parameter getters; the per-file work in doExport calls the
     * static MelbSingleSurveyExport.export instead.
     */
    MelbSingleSurveyExport delegate = new MelbSingleSurveyExport();
    
    @Override
    public String getId() {
        return "zip_cityofmelbourne_multi";
    }
    
    @Override
    public String getDescription() {
        return delegate.getDescription();
    }
    
    @Override
    public String getOrigin() {
        return delegate.getOrigin();
    }
    
    @Override
    public String getExt() {
        return WKFileExportFormatEnum.zip.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return delegate.getMainData();
    }
    
    @Override
    public String getDefaultTemplateFilename() {
        return "cityofmelbourne_multi.xlsx";
    }
    
    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        return delegate.getParamsOptions();
    }
    
    @Override
    protected File doExport(final FileExportContext context, final Iterable<MultiFileExportData> data, final File toDir, final MultiFileExportCallback callback) throws Exception {
        final ArrayList<File> files = new ArrayList<>();
        final ArrayList<MelbSurveyForm> summaryData = new ArrayList<>();
        
        double total = context.size();
        int count = 0;
        for(MultiFileExportData f : data) {
            
            // Checked before each input, so a cancel takes effect between stations; returning null
            // skips both the summary workbook and the zip.
            if(callback.getInterruptor().getAsBoolean()) return null;
            
            // Taken before the increment, so with four inputs the caller sees 0, 0.25, 0.5 and
            // 0.75 and never 1.0.
            double fractionComplete = count / total;
            count++;
            
            // Report progress to the caller.
            callback.update(f.fileName.toString(), fractionComplete);
            
            MelbSurveyForm stationResult = MelbSingleSurveyExport.export(f, useMetricUnits(), context, toDir, callback.getInterruptor());
            // An input whose export returns null adds neither a file nor summary rows, but it
            // still advances the progress count.
            if(stationResult != null) {
                files.add(stationResult.resultFile);
                summaryData.add(stationResult);
            }
        }
        // The template is resolved by name through the context; writeSummary falls back to a blank
        // workbook when the returned file does not exist.
        File templateFile = context.getTemplateFile(getDefaultTemplateFilename());
        
        File summaryExcel = super.newFile(toDir, "summary.xlsx");
        writeSummary(summaryData, templateFile, summaryExcel);
        files.add(summaryExcel);
        
        File result = super.newFile(toDir);
        super.zip(files, result, true);
        return result;
    }
    
    /**
     * When the template exists it is copied to the output path first and opened from there, so the
     * template's layout is kept and the template file itself is not written to. Otherwise a fresh
     * workbook with a Summary sheet is built.
     */
    private void writeSummary(List<MelbSurveyForm> data, File templateFile, File summaryExcel) throws Exception {
        ExcelFileWrapper workbook = null;
        ExcelFileWrapper.ExcelSheetWrapper sheet = null;
        if(templateFile.exists()) {
            CopyUtils.copy(templateFile, summaryExcel);
            workbook = new ExcelFileWrapper(summaryExcel, false);
            sheet = workbook.getSheet("Summary");
        } else {
            workbook = new ExcelFileWrapper();
            sheet = workbook.createSheet("Summary");
        }
        
        writeSummary(data, sheet);
        workbook.saveTo(summaryExcel);
        workbook.close();
    }
    
    /**
     * Writes one row per week of each station, with stations in list order and weeks in the
     * ascending start order from getWeeks, so a station surveyed over two weeks takes two
     * consecutive rows with its station columns repeated.
     */
    private void writeSummary(List<MelbSurveyForm> data, ExcelFileWrapper.ExcelSheetWrapper sheet) {
        SimpleDateFormat sdf = RawFmtUtils.ISO8601_DATEONLY();
        
        // Site_ID	Street_Name	Suburb	Speed_Zone	T5DAADT	T7DAADT	T_85th_percentile_speed	T_Average_speed	T_Heavy_vehicle_fraction	Survey_dates
        int rowID = 2;
        for(final MelbSurveyForm f : data) {
            for(Long startingTime : f.getWeeks()) {
                final MelbSurveyForm.MelbSurveyForm_WeeklyReport week = f.getWeekStarting(startingTime);
                int col = 0;
                sheet.setCellValue(rowID, col++, f.survey.Site_ID()); // Site_ID
                sheet.setCellValue(rowID, col++, f.survey.Street_Name()); // Street_Name
                sheet.setCellValue(rowID, col++, f.survey.Suburb()); // Suburb
                sheet.setCellValue(rowID, col++, f.survey.Speed_Zone()); // Speed_Zone
                sheet.setCellValue(rowID, col++, week.traffic_all.Average_5_Day_AADT()); // T5DAADT
                sheet.setCellValue(rowID, col++, week.traffic_all.Average_7_Day_AADT()); // T7DAADT
                sheet.setCellValue(rowID, col++, week.traffic_all.Average_85Pct()); // T_85th_percentile_speed
                // T_Average_speed
                sheet.setCellValue(rowID, col++, week.traffic_all.Average_Speed());
                sheet.setCellValue(rowID, col++, week.traffic_all.Average_Heavy_vehicle_fraction()); // T_Heavy_vehicle_fraction
                // The end is the week's end time minus one millisecond, so the label names the
                // last day inside the week; a week starting on a Monday reads Monday to the
                // following Sunday rather than to the next Monday.
                sheet.setCellValue(rowID, col++, sdf.format(week.getTime()) + " to " + sdf.format(week.getEndTimeMinus1())); // Survey_dates
                rowID++;
            }
        }
    }
}
