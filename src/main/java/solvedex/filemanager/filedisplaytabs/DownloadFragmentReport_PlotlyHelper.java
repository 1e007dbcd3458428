/*
 * Builds standalone HTML pages that show a Plotly chart. Each page is a fixed head with inline CSS
 * and the Plotly script tags for the includes directory, then an h1 title, then either a chart for
 * a report element's numeric data or a scatter chart of X/Y pairs, drawn into the div named
 * divchart. The File overloads open a PrintWriter, delegate to the PrintWriter overload, and close
 * the writer in finally, so the file is released even when printing fails.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.export.html.PageParserAndPrinter;
import solvedex.filemanager.countbooks.export.html.PlotlyChartPrinter;
import solvedex.formats.reports.NumericReportData;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class DownloadFragmentReport_PlotlyHelper {

    private final File cbJsIncludesDir;

    public DownloadFragmentReport_PlotlyHelper(File cbIncludesDir) {

        cbJsIncludesDir = cbIncludesDir;
    }

    public void printReportElement(String title, ReportElement reportElement, File rawFile)throws Exception {
        // PrintWriter(File) creates or truncates the file, so any earlier content is lost.
        PrintWriter out = new PrintWriter(rawFile);
       
        try {
            printReportElement(title, reportElement, out);
        }
        finally {
            out.close();
        }
    }

    public void printReportFragment(String title,String subTitle, NumericReportData numericData, File rawFile) throws Exception {

        // The subtitle is set as the data's title so that the element, and the h2 printed from it,
        // carry it; the original title is put back afterwards.
        String holdTitle = numericData.title;
        numericData.title = subTitle;

        ReportElement reportElement = ReportElement.createFromNumericData(numericData);
      
        printReportElement(title, reportElement, rawFile);

        numericData.title = holdTitle;
    }

    private void printStart(String title, String divHeight,PrintWriter out) throws Exception {

        out.println("<!DOCTYPE html>");
        out.println("<html>");
        out.println("<head>");
        out.println("<style>");
        out.println("  html, body {");
        out.println("    margin: 0px;");
        out.println("    padding: 0px;");
        out.println("  }");

        out.println("  html {");
        out.println("    height: 100%;");
        out.println("  }");

        out.println("  body {");
        // The body takes 90% of the full-height html element, and the chart div below sets its own
        // height as a percentage of that.
        out.println("    height: 90%;");
        out.println("    font-family: Verdana;");
        out.println("  }");

        out.println("  h1, h2 {");
        out.println("    text-align: center;");
        out.println("  }");

        // A null height leaves the div's height unset in the CSS.
        if (divHeight != null) {
            out.println("  #divchart {");
            out.println("    height: " + divHeight + ";");
            out.println("  }");
        }
        out.println("</style>");
        PageParserAndPrinter.printPlotlyHeaders(cbJsIncludesDir, out);
        out.println("</head>");
        out.println("<body>");
        out.println("<h1>" + (title != null ? title : "") + "</h1>");
    }

    private void printEnd(PrintWriter out) {
        out.println("</body>");
        out.println("</html>");
    }

    public void printReportElement(String title, ReportElement reportElement, PrintWriter out) throws Exception {

        printStart(title,"90%", out);

        // With no numeric data the page has only the title heading and no chart.
        if (reportElement.numericData() != null) {
            out.println("<h2>"+reportElement.numericData().getTitle()+"</h2>");
            PlotlyChartPrinter p = new PlotlyChartPrinter();
            p.displayModeBar = true;
            p.addAxisLabels(true, true);
            // The element id matches the #divchart CSS rule written by printStart.
            p.doPrint("divchart", reportElement, out);
        }

        printEnd(out);
    }

    public void printScatterChart(String title, String subtitle,Iterable<Double[]> X_Y, File rawFile) throws Exception {

        PrintWriter out = new PrintWriter(rawFile);
       

        try {
            // A single series is wrapped in a one-entry map keyed trace1, so the map overload does
            // the printing.
            Map<String, Iterable<Double[]>> X_YMap = new HashMap<>();
            X_YMap.put("trace1", X_Y);

            printScatterChart(title,subtitle,X_YMap,out);
        }
        finally {
            out.close();
        }
    }

    public void printScatterChart(String title,String subtitle,Map<String,Iterable<Double[]>> X_YMap,File toFile) throws Exception {

        PrintWriter out = new PrintWriter(toFile);

        try {
            printScatterChart(title,subtitle, X_YMap, out);
        }
        finally {
            out.close();
        }
    }

    public void printScatterChart(String title,String subtitle,Map<String,Iterable<Double[]>> X_Y, PrintWriter out)throws Exception {
        printStart(title,"90%", out);

        if (subtitle != null)
            out.println("<h2>"+subtitle+"</h2>");


        PlotlyChartPrinter.printScatter("divchart", X_Y, out);

        printEnd(out);
    }


}
