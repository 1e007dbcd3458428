/*
 * Writes the tab's report data plus header as an HTML table file, like the CSV variant but with
 * the HTML encoder and extension, and returns the file for the base handler to open.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.formats.reports.NumericReportTextDataPrinter;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.compiler.NumericReportEncoderEnum;

import java.io.File;
import java.util.function.Consumer;

public class DownloadFragmentReport_HTMLTable extends DownloadFragmentReport {


    public DownloadFragmentReport_HTMLTable(NumericChartTabData rT, Consumer<File> onClickOpen) {
        super(rT, onClickOpen);
    }


    @Override
    public File doHandle() throws Exception {
        // getReportFile receives exactly the arguments the HTML chart export passes, so the two
        // exports ask for the same path.
        File rawFile = reportTab.r.getReportFile(
                reportTab.rawFileName.toString(),
                reportTab.getKey(),
                NumericReportEncoderEnum.html.fileExtension
        );

        NumericReportTextDataPrinter printer = NumericReportEncoderEnum.html.createPrinter(reportTab.getKey());
      
       ReportDisplayOptions opts = null;

        printer.encode(reportTab.newReportDataPlusHeader(), opts, rawFile);
        return rawFile;
    }

}
