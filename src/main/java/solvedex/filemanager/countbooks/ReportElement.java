/*
 * Represents one block of a report, tying a TOC rule (ruleBase) to a page, a station and its
 * source count file. It carries the numeric data, text data, chart and HTML pieces that other code
 * sets on its public fields or setters. Computation options are seeded from the rule's fragment ID
 * and its properties. IDs and image file names are built from the rule's fragment ID and layout
 * size, plus the station ID or the source file name.
 */
package solvedex.filemanager.countbooks;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.NumericReportTextDataPrinter;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.TextReportData;
import solvedex.formats.reports.compiler.NumericReportEncoderEnum;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReportElement implements ReportEntry {
  
  public final TOCElement ruleBase;
  private final ReportPage parentPage;
  public String imageLocalPath, stationID;
  private String title;
  public final long uniqueID;
  private RawTrafficDataPlusFilename file;
  public ReportElement(ReportPage parent, long uniqueID, TOCElement sl) {
    this.title = sl.getTitle();
    // Copies every computation property of the rule into the options by name.
    this.numericDataOpts = new FragmentComputationOptions(sl.fragmentID);
    this.uniqueID = uniqueID;this.parentPage = parent;
    this.ruleBase = sl;
    for (Object attrName : sl.reportComputationProperties.keySet()) {
      String value = sl.reportComputationProperties.getProperty(attrName.toString());
      this.numericDataOpts.setFragmentProperty(attrName.toString(), value);
    }
  }
  
  private ReportElement(NumericReportData data, long uniqueID) {
    // For data not built from a TOC: a blank rule and no page, so getTOCPage must not be called on
    // it, and its title stays null.
    ruleBase = new TOCElement(null, null);
    this.parentPage = null;
    this.uniqueID = uniqueID;
    this.numericDataOpts = new FragmentComputationOptions(data.getKey());
    this.numericData = data;
  }
  
  public static ReportElement createFromNumericData(NumericReportData data) {
    // Uses the current time in milliseconds as the ID, so two elements made in the same
    // millisecond share it.
    return new ReportElement(data, System.currentTimeMillis());
  }
  
  public String getID() {
    // E.g. rule ID "volume" and station "S12" give "volume_S12".
    if (stationID == null) return ruleBase.getID();
    return ruleBase.getID() + "_" + stationID;
  }
  
  @Override
  public String getTitle() {
    return this.title;
  }
  
  public void setTitle(String value) {
    this.title = value;
  }
  
  @Override
  public ReportEntry getParent() { return this.parentPage; }
  public ReportPage getParentAsPage() { return this.parentPage; }
  public TOCPage getTOCPage() { return this.getParentAsPage().tocPage; }
  
  @Override
  public String toString() {
    return this.getID();
  }
  
  public void setOriginalCountDataFile(RawTrafficDataPlusFilename originalFile) {
    // Null is ignored, so a file already set is kept.
    if (originalFile != null) {
      this.file = originalFile;
    }
  }
  
  public RawTrafficDataPlusFilename originalCountDataFile() {
    return this.file;
  }
  
  public ReportDisplayOptions reportDisplayOpts() {
    return ruleBase.reportDisplayOpts();
  }
  
  public NumericReportData numericData() {
    return this.numericData;
  }
  
  public NumericReportDataAndHeader getNumericReportDataAndHeader() {
    // Pairs the data with the source file; either may be null.
    return new NumericReportDataAndHeader(
      this.numericData, this.file);
  }
  
  public void setNumericReportData(NumericReportData value) {
    this.numericData = value;
  }
  
  public boolean srcFileExists() {
    // False when no source file is set.
    if (srcFile == null) return false;
    return srcFile.exists();
  }
  
  public final List<String> htmlLiteral = new ArrayList<>();
  
  public File srcFile;
  public Object chart;
  public Collection<Timeframe> timeframes;
  
  public final FragmentComputationOptions numericDataOpts;
  private NumericReportData numericData;
  public NumericReportTextDataPrinter createHTMLPrinter() {
    return NumericReportEncoderEnum.html.createPrinter(getKey());
  }
  public List<TextReportData> textData;
  
  public String getKey() {
    return ruleBase.fragmentID;
  }
  
  public String getChartPNG() {
    return getPNG(0);
  }
  
  private String getPNG(int type) {
    int width = ruleBase.layout.widthPx;
    int height = ruleBase.layout.heightPx;
    // Needs a source file; e.g. fragment "f", 800 × 600, type 0 and file "count.csv" give
    // "f_800_600_0_count.png".
    return this.ruleBase.fragmentID + "_" + 
      width + "_" + height + "_" + type + "_" + 
      this.file.fileName.toStringNoExt() + ".png"; 
  }
  
  public String getThumb() {
    int width = ruleBase.layout.widthPx;
    int height = ruleBase.layout.heightPx;
    int type = 0;
    // Same pattern without the source file, so elements with the same rule and size share one
    // thumbnail name.
    return this.ruleBase.fragmentID + "_" + 
      width + "_" + height + "_" + type + "_thumb.png"; 
  }
}
