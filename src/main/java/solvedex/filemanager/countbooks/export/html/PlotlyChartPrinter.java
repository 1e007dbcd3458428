/*
 * Renders a report element's numeric data as a Plotly chart: an empty div, then a script that
 * builds the trace data and a layout and calls Plotly.newPlot. init must run before doPrint on the
 * same instance. It tells the page context that Plotly is needed and registers a page init
 * function and a completion callback, both named after the element's uniqueID. It also picks where
 * the axis titles come from. doPrint then wraps the chart code in that init function and chains
 * the callback on the promise newPlot returns. The static printScatter path needs no element or
 * init: it writes a self-contained scatter plot and calls its generated function at once.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.countbooks.OnElementErrorEnum;
import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.TOCElement;
import solvedex.filemanager.countbooks.TOCElementEnum;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataPlotlyTraceEncoder;
import solvedex.formats.reports.XAxisData;
import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class PlotlyChartPrinter extends TOCElementPrinter {

  /**
   * Both names stay null until init runs; then doPrint writes the chart code at top level and
   * calls newPlot without a callback.
   */
  private String initFunction;
  private String callbackFunction;
  /**
   * When set, bars are grouped and each x interval gets a vertical tick labelled with its interval
   * label.
   */
  public boolean displayXAxisTickmarks = false;

  @Override
  public void init(ReportElement reportElement, TOCElementPrinter.TOCElementContext settings) {
    settings.plotlyCharts.setPlotlyCharts(true);
    this.initFunction = "printNumericChart_" + reportElement.uniqueID;
    settings.plotlyCharts.addToPageInit(this.initFunction + "()");
    this.callbackFunction = "completedNumericChart_" + reportElement.uniqueID;
    settings.plotlyCharts.addToPageCallbacks(this.callbackFunction + "()");

    this.useXAxisLabel = XLabelSource.decide(reportElement);
    this.useYAxisLabel = YLabelSource.decide(reportElement);
  }

  /**
   * Wraps bare numeric data in a ReportElement with no parent and a fragmentchart element, so the
   * data can be printed outside a report. The current time in milliseconds is passed as the second
   * constructor argument.
   */
  public static ReportElement createReportElementIfUsedStandalone(NumericReportData numericData) {
    HackedTOCElement d = new HackedTOCElement();
    ReportElement result = new ReportElement(null, System.currentTimeMillis(), d);
    result.setNumericReportData(numericData);
    return result;
  }

  static class HackedTOCElement extends TOCElement {

    protected HackedTOCElement() {
      super(null, TOCElementEnum.fragmentchart);
    }

  }

 public interface LabelSource {
    public String get(ReportElement reportElement);
  }

  /**
   * Written literally as true or false into the newPlot config.
   */
  public boolean displayModeBar = false;

  public enum XLabelSource implements LabelSource {
    none {
      @Override
      public String get(ReportElement reportElement) {
        return null;
      }
    },
    usedefault {
      @Override
      public String get(ReportElement reportElement) {
        return reportElement.numericData().X.getTitle();
      }
    },
    fromattr {
      @Override
      public String get(ReportElement reportElement) {
        return reportElement.reportDisplayOpts().XAxis().title();
      }
    };

    /**
     * An x-axis title attribute of "default", in any letter case, selects the data's own X title.
     * Any other non-null value is used as written. A missing attribute gives none, which writes a
     * null title.
     */
    public static XLabelSource decide(ReportElement reportElement) {
      String value = reportElement.reportDisplayOpts().XAxis().title();
      if (value != null) {
        if (value.equalsIgnoreCase("DEFAULT"))
          return usedefault;
        return fromattr;
      }
      return none;
    }

  }

  public enum YLabelSource implements LabelSource {
    none {
      @Override
      public String get(ReportElement reportElement) {
        return null;
      }
    },
    usedefault {
      @Override
      public String get(ReportElement reportElement) {
        return reportElement.numericData().Y.getTitle();
      }
    },
    fromattr {
      @Override
      public String get(ReportElement reportElement) {
        return reportElement.reportDisplayOpts().attr.getAttribute(AttributeEnum.yaxis_title);
      }
    };

    /**
     * Same rule as for x, but read from the yaxis_title attribute and falling back to the data's Y
     * title.
     */
    public static YLabelSource decide(ReportElement reportElement) {
      String value = reportElement.reportDisplayOpts().attr.getAttribute(AttributeEnum.yaxis_title);
      if (value != null) {
        if (value.equalsIgnoreCase("DEFAULT"))
          return usedefault;
        return fromattr;
      }
      return none;
    }

  }

  /**
   * Both stay none, which gives null axis titles, until init or addAxisLabels changes them.
   */
  public XLabelSource useXAxisLabel = XLabelSource.none;
  public YLabelSource useYAxisLabel = YLabelSource.none;

  // the x and y flags are currently ignored; both axes use their default labels
  public void addAxisLabels(boolean x, boolean y) {
    useXAxisLabel = XLabelSource.usedefault;
    useYAxisLabel = YLabelSource.usedefault;
  }

  /**
   * Writes an empty div with an id and, when given, class and style. For example, ("c1", null,
   * "margin: auto;") gives <div id="c1" style="margin: auto;"></div>.
   */
  private static String toDIV(String divID, String classID, String style) {
    StringBuilder div = new StringBuilder();
    div.append("<div id=\"");
    div.append(divID);
    div.append('"');

    if (classID != null) {
      div.append(" class=\"");
      div.append(classID);
      div.append('"');
    }

    if (style != null) {
      div.append(" style=\"");
      div.append(style);
      div.append('"');
    }

    div.append("></div>");
    return div.toString();
  }

  @Override
  public boolean doPrint(String divID, ReportElement reportElement,
      PrintWriter out) throws Exception {
    // With no data or no x intervals, the init function is still defined so the name registered in
    // init exists. It only calls the completion callback, so the page's chart completion still
    // fires. Returns false to report that no chart was drawn.
    if ((reportElement.numericData() == null) || (reportElement.numericData().X.numberOfIntervals() == 0)) {
      if (reportElement.ruleBase.getDocument().getOnElementError() == OnElementErrorEnum.printalert)
        printError("CHART", reportElement, out);

      out.println("<script type=\"text/javascript\">");
      if (initFunction != null) {
        out.println("function " + initFunction + "() {");
      }

      if (callbackFunction != null) {
        out.println(callbackFunction + "();");
      }

      if (initFunction != null) {
        out.println("}");
      }
      out.println("</script>");
      return false;
    }

    // The upper range bound starts from the encoder's computed maximum and yaxis_maximum overrides
    // it. The lower bound starts from Y's minimum and yaxis_minimum overrides it. For example, a
    // computed maximum of 120, yaxis_maximum of 100 and a minimum of 0 give the range [0.0,
    // 100.0].
    double currentMaxValue = NumericReportDataPlotlyTraceEncoder.computeMaxXAxisValue(reportElement.numericData());
    Number newMaxValue = reportElement.reportDisplayOpts().attr.getAttribute(AttributeEnum.yaxis_maximum, currentMaxValue);
    if (newMaxValue != null)
      currentMaxValue = newMaxValue.doubleValue();
    
    Number currentMinValue = reportElement.numericData().Y.getMinimum();
    Number newMinValue = reportElement.reportDisplayOpts().attr.getAttribute(AttributeEnum.yaxis_minimum, currentMinValue);
    if (newMinValue != null)
      currentMinValue = newMinValue.doubleValue();

    if (divID == null)
      divID = "myPlotlyChartDiv" + reportElement.uniqueID;

    // Width and height are added only when the layout gives a positive pixel size, so the div
    // otherwise takes its size from CSS.
    StringBuilder style = new StringBuilder("margin: auto;");
    if (reportElement.ruleBase.layout.widthPx > 0) {
      style.append(" width: " + reportElement.ruleBase.layout.widthPx + "px;");
    }
    if (reportElement.ruleBase.layout.heightPx > 0) {
      style.append(" height: " + reportElement.ruleBase.layout.heightPx + "px;");
    }
    String classID = reportElement.reportDisplayOpts().attr.getAttribute(AttributeEnum.cssclass);
    
    String div = toDIV(divID, classID, style.toString());
    out.println(div.toString());

    out.println("<script type=\"text/javascript\">");

    if (initFunction != null) {
      out.println("function " + initFunction + "() {");
    }

    out.print("  var data = ");

    NumericReportDataPlotlyTraceEncoder enc = new NumericReportDataPlotlyTraceEncoder();
    enc.encode(reportElement.getNumericReportDataAndHeader(), reportElement.reportDisplayOpts(), out);

    out.println(';');

    // Flushes the encoded data before the layout text follows.
    out.flush();


    // chartLayoutData is raw JavaScript object text used as the layout. Its hidden _chartData sets
    // type, marker and width on every trace. _dataStyles does the same per trace index and expects
    // an entry for each trace.
    if (reportElement.ruleBase.chartLayoutData != null) {

      out.print("  var layout = ");
      out.print(reportElement.ruleBase.chartLayoutData);
      out.println(';');

      out.flush();

      out.println("  // set data structure elements from hidden layout properties - this keeps the styling separate to the values");
      out.println("  if (layout._chartData) {");
      out.println("    for (var ll=0; ll<data.length; ll++) {");
      out.println("      if (layout._chartData.type) {");
      out.println("        data[ll].type = layout._chartData.type;");
      out.println("      }");
      out.println("      if (layout._chartData.marker) {");
      out.println("        data[ll].marker = layout._chartData.marker;");
      out.println("      }");
      out.println("      if (layout._chartData.width) {");
      out.println("        data[ll].width = layout._chartData.width;");
      out.println("      }");
      out.println("    }");
      out.println("  }");

      out.println("  if (layout._dataStyles) {");
      out.println("    for (var ll=0; ll<data.length; ll++) {");
      out.println("      if (layout._dataStyles[ll].type) {");
      out.println("        data[ll].type = layout._dataStyles[ll].type;");
      out.println("      }");
      out.println("      if (layout._dataStyles[ll].marker) {");
      out.println("        data[ll].marker = layout._dataStyles[ll].marker;");
      out.println("      }");
      out.println("      if (layout._dataStyles[ll].width) {");
      out.println("        data[ll].width = layout._dataStyles[ll].width;");
      out.println("      }");
      out.println("    }");
      out.println("  }");
    }
    else {
      out.println("  var layout = {};");
    }

    // Missing nested objects are created before the text is set, so other title and axis settings
    // in a supplied layout are kept.
    out.println("  if (!layout.title) layout.title = {};");
    out.println("  layout.title.text = " + toJS(reportElement.getTitle()) + ";");
    out.println("  if (!layout.yaxis) layout.yaxis = {};");
    out.println("  if (!layout.yaxis.title) layout.yaxis.title = {};");
    out.println("  layout.yaxis.title.text = " + toJS(useYAxisLabel.get(reportElement)) + ";");
    out.println("  if (!layout.xaxis) layout.xaxis = {};");
    out.println("  if (!layout.xaxis.title) layout.xaxis.title = {};");
    out.println("  layout.xaxis.title.text = " + toJS(useXAxisLabel.get(reportElement)) + ";");

    // The tick values are the interval indexes, so three intervals give [0, 1, 2], paired with the
    // intervals' labels in the same order.
    if (displayXAxisTickmarks) {
      out.println("  layout.barmode = \"group\";");
      out.println("  layout.xaxis.tickangle = -90;");
      out.println("  layout.xaxis.tickvals = " + toXAxisTickVals(reportElement.numericData().X) + ";");
      out.println("  layout.xaxis.ticktext = " + toXAxisTickMarks(reportElement.numericData().X) + ";");
    }

    reportElement.ruleBase.reportDisplayProperties.getAttribute(AttributeEnum.xaxis_format);
    // The range line is written only when a minimum is known; otherwise Plotly picks the y range
    // itself.
    if (currentMinValue != null) {
      String rangeLine = "layout.yaxis.range = [" + currentMinValue + ", " + currentMaxValue + "]";
      out.println("  " + rangeLine + ";");
    }

    if (callbackFunction != null) {
      out.println("  Plotly.newPlot('" + divID + "', data, layout, {displayModeBar: " + displayModeBar + "}).then(" + callbackFunction + ");");
    }
    else {
      out.println("  Plotly.newPlot('" + divID + "', data, layout, {displayModeBar: " + displayModeBar + "});");
    }

    if (initFunction != null) {
      out.println("}");                                      
    }

    out.println("</script>");

    return true;
  }

  /**
   * Builds parallel comma-separated x and y lists from the pairs. Only x goes through the axis
   * formatter. For example, (1.0, 2.0) and (3.0, 4.0) give "1.0, 3.0" and "2.0, 4.0".
   */
  private static String[] toXYStrings(Iterable<Double[]> X_Y, TypeOfXAxisEnum XAxisType) {
    StringBuilder X = new StringBuilder();
    StringBuilder Y = new StringBuilder();

    for( Double[] xy : X_Y ) {
      if (X.length() > 0) {
        X.append(", ");
        Y.append(", ");
      }
      X.append(XAxisType.format(xy[0]));
      Y.append(xy[1]);
    }

    return new String[]{X.toString(), Y.toString()};
  }

  public static void printScatter(String divID, Map<String, Iterable<Double[]>> X_Y, PrintWriter out) {
    printScatter(divID, X_Y, TypeOfXAxisEnum._double, out);
  }

  /**
   * Formats x values for JavaScript: as a plain number, or as a quoted ISO-8601 date made from the
   * value's long part.
   */
  public enum TypeOfXAxisEnum {
    _double {
      @Override
      public String format(Double d) {
        return d.toString();
      }
    },
    _date {
      @Override
      public String format(Double d) {
        return "'" + RawFmtUtils.ISO8601_DATEONLY_format(d.longValue()) + "'";
      }
    };

    public abstract String format(Double d);
  }

  /**
   * Counter seeded with the current time and incremented on each printScatter call, so the
   * generated function names differ within a run.
   */
  private static long PloylyID = System.currentTimeMillis();
  /**
   * Replaces every character that is not a letter, digit, underscore or dollar sign with an
   * underscore to build an identifier. For example, "a-b c" gives "a_b_c".
   */
  static class ReplaceKeyChars implements UnaryOperator<String> {
    @Override
    public String apply(String key) {
      return key.replaceAll("[^\\p{L}\\p{N}_$]", "_");
    }
  }

  public static void printScatter(String divID, Map<String, Iterable<Double[]>> X_Y, TypeOfXAxisEnum XAxisType, PrintWriter out) {
    ReplaceKeyChars replaceChars = new ReplaceKeyChars();

    long functionID = PloylyID++;
    String functionName = "doPlotly_" + functionID;

    List<String> keys = new ArrayList<>();
    keys.addAll(X_Y.keySet());
    // Keys are sorted, so the trace order and legend order do not depend on the map's iteration
    // order.
    Collections.sort(keys);

    String div = PlotlyChartPrinter.toDIV(divID, null, null);
    out.println(div.toString());

    out.println("<script type=\"text/javascript\">");
    out.println("function " + functionName + "(divid) {");
    out.println("  let data = [];");

    for( String key : keys ) {
      Iterable<Double[]> XY = X_Y.get(key);
      String traceID = "trace_" + replaceChars.apply(key);
      String[] XY2 = toXYStrings(XY, XAxisType);

      out.println("  let " + traceID + " = {");
      out.println("    x: [" + XY2[0] + "],");
      out.println("    y: [" + XY2[1] + "],");
      out.println("    name: " + quoteJS(key) + ",");
      out.println("    mode: \"markers\",");
      out.println("    type: \"scatter\"");
      out.println("  };");
      out.println("  data.push(" + traceID + ");");
    }

    out.println("  let layout = {};");
    out.println("  let config = {responsive: true};");
    out.println("  Plotly.newPlot(divid, data, layout, config);");

    out.println("}");
    // The generated function is called as soon as the script runs, with the div written just
    // above.
    out.println(functionName + "(\"" + divID + "\");");

    out.println("</script>");
    out.flush();

  }

  private String toXAxisTickVals(XAxisData X) {
    StringBuilder result = new StringBuilder("[");
    for (int xIntervalID = 0; xIntervalID < X.numberOfIntervals(); xIntervalID++) {
      if (xIntervalID > 0)
        result.append(", ");
      result.append(xIntervalID);
    }
    result.append("]");
    return result.toString();
  }

  private String toXAxisTickMarks(XAxisData X) {
    StringBuilder result = new StringBuilder("[");
    for (int xIntervalID = 0; xIntervalID < X.numberOfIntervals(); xIntervalID++) {
      if (xIntervalID > 0)
        result.append(", ");
      result.append(quoteJS(String.valueOf(X.get(xIntervalID).getLabel())));
    }
    result.append("]");
    return result.toString();
  }

  // quotes the value as a JavaScript string literal, escaping characters that would end it
  private String toJS(String value) {
    return quoteJS(value);
  }

  /**
   * null becomes the JavaScript literal null. Backslashes, both quote kinds, line breaks, the two
   * Unicode line separators and "</" are escaped, so the value cannot end the string or the script
   * element. For example, He said "hi" becomes "He said \"hi\"".
   */
  private static String quoteJS(String value) {
    if (value == null)
      return "null";
    String escaped = value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
        .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029").replace("</", "<\\/");
    return "\"" + escaped + "\"";
  }

  /**
   * doPrint writes its own div, so no wrapper div is requested.
   */
  @Override
  protected UseOfDIV printDIV() {
    return UseOfDIV.none;
  }

}
