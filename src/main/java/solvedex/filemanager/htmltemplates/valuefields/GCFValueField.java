/*
 * Base class for numeric template fields computed from one traffic data file, with caching and
 * formatting built in. A factory first calls `setParamAndFormat`, which lets subclasses parse
 * their parameter and format string, and then calls `init` to inject the caches. `get` and
 * `getValue` check the persistent value cache under the field's ID, compute through `apply` and
 * `doComputeValue` only on a miss, and store non-null results. Subclasses can fetch numeric report
 * values through `getReportValue`, which fills the report cache on demand.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.gcfreader.reports.GCFReaderApplicationReportsCache;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.Properties;
import java.util.function.Function;

public abstract class GCFValueField implements Function<RawTrafficDataPlusFilename, Number> {

  // This gets injected - the currently active cache.
  protected GCFValueFieldCache valueCache;
  protected GCFReaderApplicationReportsCache reportCache;
  /**
   * Source of report options and freshly computed reports, used only when `reportCache` has no
   * entry.
   */
  private GCFReaderApplicationReports _reports; // not cache. DO NOT WRITE TO REPORTS
  // FIELDNAME.PARAM identifies this Field. 'PARAM' is optional.
  private String param;
  /**
   * Raw format string as given, kept apart from the compiled `format` function.
   */
  private String _f;
  protected Function<Number, String> format;
  /**
   * Exception from the most recent `apply`, or null if that call succeeded.
   */
  private Exception lastEx;

  public final void init(GCFValueFieldCache valC, GCFReaderApplicationReportsCache reportC,
      GCFReaderApplicationReports r) {
    valueCache = valC;
    reportCache = reportC;
    this._reports = r;
  }

  /**
   * Looks up the report in the cache first; on a miss it computes the report with its fragment
   * options and caches the result. A null report yields null, and otherwise the value at index
   * `xIntervalID` of the series named `seriesKey`.
   */
  public Number getReportValue(RawTrafficDataFilename fileName, String reportID, String seriesKey,
                               int xIntervalID)
      throws Exception {
    // Get a report
    NumericReportData report = reportCache.get(reportID, fileName);
    if (report == null) {
      Properties optsProps = _reports.getFragmentComputationOptions(reportID);
      GCFReaderApplicationReports.NumericReportDataPlusOptions reportPlusOpts =
          _reports.getNumericReport(fileName, reportID, optsProps);
      if (reportPlusOpts != null) {
        reportCache.put(fileName, reportID, optsProps, reportPlusOpts.data);
        report = reportPlusOpts.data;
      }
    }
    if (report == null) {
      return null;
    }
    return report.getSeriesByKey(seriesKey).getValue(xIntervalID);
  }

  public final String getID() {
    StringBuilder result = new StringBuilder();
    // The 14 characters skipped are the "GCFValueField_" class-name prefix, so
    // `GCFValueField_AADT` with param "2019" gives the ID "AADT.2019".
    String name = this.getClass().getSimpleName().substring(14);
    result.append(name);
    if (param != null) {
      result.append('.');
      result.append(param.toUpperCase());
    }
    return result.toString();
  }

  /**
   * The parameter is applied before it is stored, so if `applyParam` throws, `param` stays unset
   * and the exception reaches the caller.
   */
  protected final void setParamAndFormat(String p, String f) throws Exception {
    if (p != null) {
      applyParam(p);
    }
    param = p;
    if (f != null) {
      applyFormat(f);
    }
    _f = f;
  }

  protected void applyParam(String p) throws Exception { /* default impl: do nothing */ }

  protected void applyFormat(String f) throws Exception { /* do nothing */ }

  public String getFormat() {
    return _f;
  }

  /**
   * A null value is rendered through `getNullValue`, which subclasses can override to show
   * placeholder text.
   */
  public final String get(RawTrafficDataPlusFilename file) {
    Number result = getValue(file);
    return result != null ? doFormatValue(result) : getNullValue();
  }

  /**
   * Only non-null results are cached, so a failed or empty computation runs again on the next
   * call.
   */
  public final Number getValue(RawTrafficDataPlusFilename file) {
    Number result = valueCache.getValue(file.fileName, getID());
    if (result != null) {
      return result;
    }
    result = apply(file);
    if (result != null) {
      valueCache.setValue(file.fileName, getID(), result);
    }
    return result;
  }

  public boolean hasException() {
    return lastEx != null;
  }

  public Exception getException() {
    return lastEx;
  }

  public abstract Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception;

  /**
   * Relies on `format` having been set, either in a subclass constructor or through `applyFormat`.
   */
  public final String doFormatValue(Number value) {
    return format.apply(value);
  }

  protected String getNullValue() {
    return null;
  }

  @Override
  public final Number apply(RawTrafficDataPlusFilename value) {
    // Cleared on every call, so `hasException` reports only on the latest computation.
    lastEx = null;
    try {
      return doComputeValue(value);
    } catch (Exception e) {
      lastEx = e;
      return null;
    }
  }


}
