/*
 * Produces a multi-tab Excel traffic survey from a file that must carry vehicle class. A shared
 * MainSurvey_CommonContext is initialised, and all nine tab objects compute their data from it
 * before any workbook exists. Next the tabs bind to sheets, either in a copy of the template or in
 * a new workbook when the template is missing. Date styles are then created on the workbook, and
 * every tab renders. Finally the workbook is recalculated, saved over the result file and closed.
 */
package solvedex.gcfreader.exports.single;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.single.mainsurvey.ClassBinsTab;
import solvedex.gcfreader.exports.single.mainsurvey.ClassSpeedMatrixTab;
import solvedex.gcfreader.exports.single.mainsurvey.LocationTab;
import solvedex.gcfreader.exports.single.mainsurvey.MainSurvey_CommonContext;
import solvedex.gcfreader.exports.single.mainsurvey.MainSurvey_Excel_Export_Tab;
import solvedex.gcfreader.exports.single.mainsurvey.SpeedHistogramTab;
import solvedex.gcfreader.exports.single.mainsurvey.SpeedStudyTab;
import solvedex.gcfreader.exports.single.mainsurvey.SummaryTab;
import solvedex.gcfreader.exports.single.mainsurvey.VehicleCountsVirtualDayTab;
import solvedex.gcfreader.exports.single.mainsurvey.VehicleFlowTab;
import solvedex.gcfreader.exports.single.mainsurvey.VehiclesExceedSpeedLimitTab;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.io.File;

public class MTECompatibleSurvey_Excel_Export extends GCFM_SingleFileExport  {

    public MTECompatibleSurvey_Excel_Export() {
    }

    public String getId() {
        return "excel_mte_survey";
    }

    public String getDescription() {
        return "MTE Compatible Survey";
    }

    public String getOrigin() {
        return null;
    }

    public String getExt() {
        return WKFileExportFormatEnum.xlsx.name();
    }

    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.trafficreport;
    }

    public String getDefaultTemplateFilename() {
        return "singlesurvey_1.xlsx";
    }

    @Override
    public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {

        // Refused when the header's vehicle fields lack vclass; otherwise null, which allows the
        // export.
        return !data.header().VV.contains(VehicleFieldsEnum.vclass) ? headerDoesNotContainRequiredData(VehicleFieldsEnum.vclass.name()) : null;

    }

    public File doExport(RawTrafficDataPlusFilename dataPlusFile, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

        MainSurvey_CommonContext commonContext = new MainSurvey_CommonContext();
        commonContext.init(getContext(), dataPlusFile);
        // The start rows are set after init, so these values are the ones the tabs see.
        commonContext.startRow = 5;
        commonContext.startRowSummary = 3;

        MainSurvey_Excel_Export_Tab[] tabs = new MainSurvey_Excel_Export_Tab[9];
        tabs[0] = new LocationTab();
        tabs[1] = new SummaryTab();
        // The speed limit is read from the context only after init, so SpeedStudyTab gets the
        // initialised value.
        tabs[2] = new SpeedStudyTab(commonContext.speedLimit);
        tabs[3] = new VehicleFlowTab();
        tabs[4] = new VehicleCountsVirtualDayTab();
        tabs[5] = new SpeedHistogramTab();
        tabs[6] = new VehiclesExceedSpeedLimitTab();
        tabs[7] = new ClassSpeedMatrixTab();
        tabs[8] = new ClassBinsTab();

        // Every tab computes before the workbook is opened, so no sheet is touched until all data
        // is ready.
        for (int i=0; i<tabs.length; i++)
            tabs[i].compute(dataPlusFile, commonContext);

        // The output file name comes from the common context that init filled.
        File result = new File(toDir, commonContext.xlsFileName);

        ExcelFileWrapper workbook = null;
        File templateFile = super.getContext().getTemplateFile(getDefaultTemplateFilename());
        // When the template exists, it is copied onto the result path and opened there, and each
        // tab attaches to its existing sheet. Otherwise the missing template is logged and each
        // tab creates its own sheet in a blank workbook.
        if (templateFile.exists()) {
            CopyUtils.copy(templateFile, result);
            workbook = new ExcelFileWrapper(result, false);
            for (int i=0; i<tabs.length; i++)
                tabs[i].setSheet(workbook);
        } else {
            super.getContext().log(templateFile.getName() + " not found in templates");
            workbook = new ExcelFileWrapper();
            for (int i=0; i<tabs.length; i++)
                tabs[i].createSheet(workbook);
        }

        // The styles need the workbook, so they are created only after it exists and before any
        // tab renders with them.
        commonContext.dateStyleYYYYMMDD = workbook.createCellStyleDataFormat("ddd yyyy-mm-dd");
        commonContext.dateStyleYYYYMMDDHH = workbook.createCellStyleDataFormat("yyyy-mm-dd hh");
        commonContext.dateStyle_Vehicle = workbook.createCellStyleDataFormat("yyyy-mm-dd hh:mm:ss.000");

        try {

            for (int i=0; i<tabs.length; i++) {
                tabs[i].render(commonContext);
            }

            // Recalculation runs after all tabs have rendered and before saving, so it covers
            // every written cell.
            workbook.recalculate();
            workbook.saveTo(result);

        } finally {
            workbook.close();
        }

        return result;

    }

}
