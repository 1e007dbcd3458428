/*
 * Writes a tab's chart as a standalone Plotly HTML page. doHandle wraps the tab's numeric data in
 * a report element, asks the reports object for an .html file path, and lets the Plotly helper
 * print the page titled with the raw file name. exec produces the same output for data that has no
 * tab.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.export.html.PlotlyChartPrinter;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.compiler.NumericReportEncoderEnum;

import java.io.File;
import java.util.function.Consumer;

public class DownloadFragmentReport_HTMLChart extends DownloadFragmentReport {

    private final DownloadFragmentReport_PlotlyHelper plotly;

    public DownloadFragmentReport_HTMLChart(NumericChartTabData rT, Consumer<File> onClickOpen,File cbIncludesDir) {
        super(rT, onClickOpen);
        plotly = new DownloadFragmentReport_PlotlyHelper(cbIncludesDir);
    }

    @Override
    public File doHandle() throws Exception {
        ReportElement reportElement =
                PlotlyChartPrinter.createReportElementIfUsedStandalone(reportTab.data);
      
        File rawFile = reportTab.r.getReportFile(
                reportTab.rawFileName.toString(),
                reportTab.getKey(),
                NumericReportEncoderEnum.html.fileExtension
        );

        plotly.printReportElement(reportTab.rawFileName.toString(), reportElement, rawFile);

        return rawFile;
    }

    public static void exec(NumericReportData data,String title,File rawFile)throws Exception {
        // A throwaway instance with a null tab, opener and includes directory, used only to reach
        // its helper, which therefore gets a null includes directory.
        DownloadFragmentReport_HTMLChart c =
          new DownloadFragmentReport_HTMLChart(null,null,null);


        ReportElement reportElement = PlotlyChartPrinter.createReportElementIfUsedStandalone(data);
     

        c.plotly.printReportElement(title,reportElement,rawFile);
    }
}
