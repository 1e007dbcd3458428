/*
 * Writes the tab's report data, with its header, as a CSV file named from the tab's raw file name
 * and report key, and returns that file for the base handler to open.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.formats.reports.NumericReportTextDataPrinter;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.compiler.NumericReportEncoderEnum;

import java.io.File;
import java.util.function.Consumer;

public class DownloadFragmentReport_CSVTable extends DownloadFragmentReport {


    public DownloadFragmentReport_CSVTable(NumericChartTabData rT, Consumer<File> onClickOpen) {
        super(rT, onClickOpen);
    }


    @Override
    public File doHandle() throws Exception {
        // The path comes from the reports object, built from the raw data file name, the report
        // key and the CSV extension.
        File rawFile = reportTab.r.getReportFile(
                reportTab.rawFileName.toString(),
                reportTab.getKey(),
                NumericReportEncoderEnum.csv.fileExtension
        );

        NumericReportTextDataPrinter printer = NumericReportEncoderEnum.csv.createPrinter(reportTab.getKey());
        ReportDisplayOptions opts = null;
      
        printer.encode(reportTab.newReportDataPlusHeader(), opts, rawFile);
        return rawFile;
    }

}
