/*
 * Writes the WIM quality-check values held in a network record to a browsable set of Plotly HTML
 * charts, with one folder per station and menu pages that link to them. exportAll makes three
 * passes, and each pass plots values against date. Each pass takes lane, vehicle class or
 * statistic as the chart's series, and an IndexOdometer steps through the other two dimensions, so
 * every combination of those two gets its own file. For every chart cell, each dimension constant
 * writes one field of a ValueIndex, which is then the key passed to network.getValue. Each pass
 * returns the files it wrote, and createMenus builds the top-level and per-station index pages
 * from those lists, so it must run after all passes.
 */
package solvedex.gcfreader.extensions.wellalin;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.filemanager.countbooks.export.html.PageParserAndPrinter;
import solvedex.filemanager.countbooks.export.html.PlotlyChartPrinter;
import solvedex.filemanager.countbooks.export.html.PlotlyChartPrinter.TypeOfXAxisEnum;
import solvedex.gcfreader.config.GC_Traffic_Config;
import solvedex.gcfreader.extensions.wellalin.WIMCSVCheckDecoder.QCFieldEnum;
import solvedex.gcfreader.extensions.wellalin.WIMCSVCheckDecoder.WIMCSVCheckDecoderLaneRec;
import solvedex.gcfreader.extensions.wellalin.WIMCSVCheckDecoder.WIMCSVCheckNetworkRec;
import solvedex.gcfreader.extensions.wellalin.WIMCSVCheckDecoder.WIMCSVCheckStationRec;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class WIMCSVCheckChartExporter {

  /**
   * Config used only to build the count-books link in each station index page.
   */
  private final GC_Traffic_Config         gcTraffic;

  public WIMCSVCheckChartExporter(GC_Traffic_Config config) {
    gcTraffic = config;
  }

  /**
   * Runs the three chart passes in turn, then writes the menus. progress receives status strings,
   * and a false reply ends the current pass early; that pass keeps the files written so far, and
   * the later passes and the menus still run.
   */
  public void exportAll(WIMCSVCheckNetworkRec network, File parentDir, Predicate<Object> progress)
      throws Exception
  {
    AllOutputFiles allOutputs = new AllOutputFiles();
    
    OutputFileGroup files;
    // Every pass fixes X as date. The first dimension given to IndexOdometer becomes the chart's
    // series, and the array lists the barrels whose values combine to pick each chart file. This
    // gives lane-, class- and statistic-series views in turn.
    files = execute(network, WIMCSVCheckChartExporterDimensionEnum.ByDate,
        new IndexOdometer(WIMCSVCheckChartExporterDimensionEnum.ByLane, new WIMCSVCheckChartExporterDimensionEnum[] {
          WIMCSVCheckChartExporterDimensionEnum.ByClass,
            WIMCSVCheckChartExporterDimensionEnum.ByStatistic }),
        parentDir, progress);
    allOutputs.groups.add(files);
    
    files = execute(network, WIMCSVCheckChartExporterDimensionEnum.ByDate, 
        new IndexOdometer(WIMCSVCheckChartExporterDimensionEnum.ByClass, new WIMCSVCheckChartExporterDimensionEnum[] {
          WIMCSVCheckChartExporterDimensionEnum.ByLane,
            WIMCSVCheckChartExporterDimensionEnum.ByStatistic }),
        parentDir, progress);
    allOutputs.groups.add(files);
    
    files = execute(network, WIMCSVCheckChartExporterDimensionEnum.ByDate,
        new IndexOdometer(WIMCSVCheckChartExporterDimensionEnum.ByStatistic, new WIMCSVCheckChartExporterDimensionEnum[] {
          WIMCSVCheckChartExporterDimensionEnum.ByLane,
            WIMCSVCheckChartExporterDimensionEnum.ByClass }),
        parentDir, progress);
    allOutputs.groups.add(files);
    
    createMenus(network, parentDir, allOutputs, progress);
    
  }
  /**
   * Lookup key for one value: location, vehicle class, date and QC field. Each dimension's
   * setIndex fills exactly one of these fields, so a key is complete only after the X dimension,
   * the series dimension and both barrels have been applied; any field left unset keeps its Java
   * default of 0 or null.
   */
  public static class ValueIndex {
    long                            loc_id;
    int                             vclass;
    long                            date;
    QCFieldEnum        field;
  }
  /**
   * One wheel of an IndexOdometer, holding one dimension's axis values and a cursor into them. The
   * constructor leaves values empty, so init must run before getCurrentValue, set or toString.
   */
  public static class IndexOdometerBarrel { 
    
    private int currentIndex;
    
    final WIMCSVCheckChartExporterDimensionEnum    dim;
    
    final List<Object>              values = new ArrayList<>();
    
    IndexOdometerBarrel(WIMCSVCheckChartExporterDimensionEnum dim) { 
      this.dim = dim;
      reset();
    }
    /**
     * Reloads the values from the dimension for this station and moves the cursor back to the
     * first value. The odometer passes a null group, so a ByStatistic barrel gets every
     * QCFieldEnum rather than one group's fields.
     */
    protected void init(
        WIMCSVCheckNetworkRec network, 
        WIMCSVCheckStationRec station,
        Object group) {
      this.values.clear();
      
      for (Object value : dim.getAxisValues(network, station, group)) {
        this.values.add(value);
      }
      reset();
    }

    /**
     * Writes the current value into the key field owned by this barrel's dimension.
     */
    public void set(ValueIndex target) {
      dim.setIndex(getCurrentValue(), target);
    }
    
    /**
     * Advances one step. On passing the last value it wraps to index 0 and returns false, which
     * the odometer treats as a carry. For example, with values [1,2,3] at index 2, click sets
     * index 3, which is >= 3, so it resets to 0 and returns false.
     */
    public boolean click() { 
      currentIndex++;
      if (currentIndex >= values.size()) {
        reset();
        return false;
      }
      return true;
    }
    
    public Object getCurrentValue() {
      Object result = values.get(currentIndex);
      return result;
    }
    
    @Override
    public String toString() {
      String result = dim.name() + "=" + getCurrentValue();
      return result;
    }
    public void reset() {
      currentIndex = 0; 
    }
    
  }
  /**
   * Files produced by one pass, together with the X dimension and the odometer that produced them.
   * Only charts that were actually written to disk are listed.
   */
  static class OutputFileGroup {
    
    /**
     * Heading built from the series and X titles, for example "Vehicle Class vs Date". The group
     * is passed as null, so no statistic-group suffix is added.
     */
    public String getTitle() {
      String result;
      result = odometer.Y.getTitle(null) + " vs " + X.getTitle(null);
      return result;
    }
    
    public final List<File>       files                  = new ArrayList<>();
    public IndexOdometer          odometer;
    public WIMCSVCheckChartExporterDimensionEnum X;
  }
  
  static class AllOutputFiles {
    public List<OutputFileGroup> groups = new ArrayList<>();
    
  }
  /**
   * Writes parentDir/index.html, a station menu whose links load each station's own index.html
   * into the iframe named frmOuterContent. It then writes one index.html into each station folder.
   */
  private void createMenus(
      WIMCSVCheckNetworkRec network,
      File parentDir,
      AllOutputFiles fileLists,
      Predicate<Object> progress) 
          throws IOException 
  {
    List<String> lines = new ArrayList<>();
    
    lines.add("<html>");
    lines.add("<head>");
    lines.add("  <link rel=\"stylesheet\" type=\"text/css\" href=\"wimdata.css\">");
    
    lines.add("</head>");
    lines.add("<body>");

    lines.add("<div class=\"body-grid-container\">");

    lines.add("  <div id=\"divStationMenu\">");
    
    lines.add("<h1>Station IDs</h1>");
    for (String stationID : network.getStationIDs()) {
      
      String link = stationID + "/" + "index.html";
      
      lines.add("<a target=\"frmOuterContent\" href=\"" + link + "\">" + stationID + "</a><br />");
      
    }
    lines.add("  </div>");
    
    lines.add("  <iframe id=\"frmContent\" name=\"frmOuterContent\">");
    lines.add("  </iframe>");
    
    lines.add("</div>");
    
    lines.add("</body>");
    lines.add("</html>");
    
    File index = new File(parentDir, "index.html");
    CopyUtils.storeStrings(lines, index);
    
    for (String stationID : network.getStationIDs()) {
      List<String> subList;
      
      subList = new ArrayList<>();
      
      // Gathers the names of files from every pass whose containing folder name matches this
      // station ID, ignoring case. Bare names are enough because the station page sits in that
      // same folder.
      for (OutputFileGroup fileGroup : fileLists.groups) {
        
        for (File f : fileGroup.files) {
          if (f.getParentFile().getName().equalsIgnoreCase(stationID)) {
            subList.add(f.getName());
          }
        }
      }
      
      List<String> stationLines;
      stationLines = toStationLines(stationID, subList);
      
      File stationIndex = new File(new File(parentDir, stationID), "index.html");
      CopyUtils.storeStrings(stationLines, stationIndex);
    }
  }
  /**
   * Builds a station page that embeds the chart file names as a JavaScript array named allfiles.
   * The page hands that array to initPage and, through the Filter button, to updateFileList from
   * ../wimdata.js, and it holds an iframe named frmInnerContent for the chart.
   */
  private List<String> toStationLines(String stationID, List<String> subList) {
    List<String> stationLines;
    stationLines = new ArrayList<>();
    
    stationLines.add("<html>");
    stationLines.add("<head>");
    
    stationLines.add("  <link rel=\"stylesheet\" type=\"text/css\" href=\"../wimdata.css\">");
    stationLines.add("  <script src=\"../wimdata.js\"></script>");
    
    stationLines.add("  <script>");
    stationLines.add("    var allfiles = [");
    // Every entry but the last gets a trailing comma and the last entry is written separately, so
    // the array literal has no trailing comma. An empty list writes an empty array.
    for (int i = 0; i < subList.size()-1; i++) {
      stationLines.add("      {\"name\": \"" + subList.get(i) + "\"},");
    }
    if (subList.size() > 0) {
      stationLines.add("      {\"name\": \"" + subList.get(subList.size()-1) + "\"}");
    }
    stationLines.add("    ];");
    stationLines.add("  </script>");

    
    stationLines.add("</head>");
    
    stationLines.add("<body>");
    
    // The "..." link in the heading opens the config's count-books URL for this station in a new
    // tab.
    String stationLink = gcTraffic.getCountBooksUrl(stationID);
    stationLines.add("<h1>" + stationID + " <a target=\"_blank\" href=\"" + stationLink + "\">...</a></h1>");
    
    stationLines.add("<div class=\"body-grid-container\">");
    
    stationLines.add("  <div id=\"divStationFileMenu\">");
    stationLines.add("    <input list=\"inputfiles\" id=\"inputFilter\" /> <button type=\"button\" onclick=\"updateFileList(document.getElementById('inputFilter').value, allfiles, 'listFileNames')\">Filter</button>");
    stationLines.add("    <ul id=\"listFileNames\"></ul>");
    stationLines.add("  </div>");
    
    stationLines.add("  <iframe id=\"frmContent\" name=\"frmInnerContent\">");
    stationLines.add("  </iframe>");

    stationLines.add("</div>");

    stationLines.add("  <datalist id=\"inputfiles\">");
    stationLines.add("  </datalist>");
    
    stationLines.add("  <script>initPage(allfiles, 'listFileNames')</script>");
    
    stationLines.add("</body>");
    
    stationLines.add("</html>");
    return stationLines;
  }
  /**
   * Steps through every combination of its barrels' values, like a mileage counter in which the
   * first barrel turns fastest. Y is the dimension plotted as series within each chart and is not
   * one of the barrels.
   */
  public static class IndexOdometer {
    final List<IndexOdometerBarrel>  barrels        = new ArrayList<>();

    final WIMCSVCheckChartExporterDimensionEnum    Y;
    
    private boolean _isClocked = false;
    
    IndexOdometer(
        WIMCSVCheckChartExporterDimensionEnum Y, 
        WIMCSVCheckChartExporterDimensionEnum[] barrelDims) {
      super();
      this.Y = Y;
      for (WIMCSVCheckChartExporterDimensionEnum dim : barrelDims) {
        IndexOdometerBarrel barrel = new IndexOdometerBarrel(dim);
        barrels.add(barrel);
      }
    }
    public boolean isClocked() {
      return _isClocked;
    }
    /**
     * Must be called before each sweep. It reloads every barrel for the station and clears the
     * clocked flag, because after the last click all barrels have already wrapped back to index 0.
     */
    public void init(WIMCSVCheckNetworkRec network,
        WIMCSVCheckStationRec station) {
      for (IndexOdometerBarrel barrel : barrels) {
        barrel.init(network, station, null);
      }
      _isClocked = false;
    }

    // Advances the first barrel, carrying over to the next one on wrap;
    // once every barrel has wrapped, the odometer is clocked.
    public boolean click() {
      
      for (IndexOdometerBarrel currentBarrel : barrels) {
        
        if (currentBarrel.click()) {
          return true;
        }
      }
      
      // Reached only when every barrel wrapped on this click, so all barrels are back at index 0.
      // For barrels class [1,2] and statistic [A,B] the states are (1,A), (2,A), (1,B), (2,B); the
      // fourth click wraps both and sets clocked, so four combinations are visited.
      _isClocked = true;
      return false;
    }

    /**
     * Applies every barrel's current value to the key; createChart sets the X and Y fields
     * separately.
     */
    public void set(ValueIndex index) {
      for (IndexOdometerBarrel barrel : barrels) {
        barrel.set(index);
      }
      
    }
    /**
     * File-name stem: each barrel as name=value joined by '-', then '-' and the series dimension's
     * name. For example, barrels ByClass and ByStatistic with Y ByLane give
     * "ByClass=3-ByStatistic=MIN_SPD-ByLane".
     */
    @Override
    public String toString() {
      StringBuilder result = new StringBuilder();
      for (IndexOdometerBarrel barrel : barrels) {
        if (result.length() > 0)
          result.append('-');
        result.append(barrel.dim.name());
        result.append('=');
        result.append(barrel.getCurrentValue());
      }
      result.append('-');
      result.append(Y.name());
      return result.toString();
    }
    
    
    
  }
  /**
   * One pass over the network. For each station, each axis group of Y and each odometer
   * combination, it tries to write one chart and records it if the file now exists. It returns
   * early, with the files gathered so far, when progress answers false.
   */
  private OutputFileGroup execute(
      WIMCSVCheckNetworkRec network, 
      WIMCSVCheckChartExporterDimensionEnum X,
      IndexOdometer odometer,
      File parentDir, 
      Predicate<Object> progress) 
      throws Exception 
  {
    OutputFileGroup result = new OutputFileGroup();
    result.X = X;
    result.odometer = odometer;
    
    progress.test("Starting " + result.getTitle());
    
    long startTime = System.currentTimeMillis();
    
    for (WIMCSVCheckStationRec station : network) {
      
      // The progress message holds the whole seconds elapsed since the pass began, the station and
      // its size; a false reply stops the pass.
      boolean cont = progress.test(
          (System.currentTimeMillis() - startTime)/1000
          + " " + station + " " + station.size());
      
      if (!cont) return result;
      
      File stationDir = new File(parentDir, station.STATION_ID);
      // Creates the station's output folder. The return value is ignored, so a folder that already
      // exists is fine.
      stationDir.mkdir();
      
      // The default groups are a single null, so this loop runs once. For ByStatistic it runs once
      // per QCStatisticGroup, limiting the series to that group's fields.
      for (Object yGroup : odometer.Y.getAxisGroups()) {
        // Re-initialised for each group and station because the previous sweep left the odometer
        // clocked.
        odometer.init(network, station);

        while (!odometer.isClocked()) {
          
          // The group name is appended straight onto the stem, for example "...-ByStatistic" +
          // "AXLE". The HTML name is lowercased when the file is created.
          String nameCSV = odometer.toString() + (yGroup != null ? yGroup : "") + ".csv";
          String nameHTML = odometer.toString() + (yGroup != null ? yGroup : "") + ".html";
          
          File csvOutputFile = null;
          File htmlOutputFile = new File(stationDir, nameHTML.toLowerCase());
          
          createChart(
              network, odometer, yGroup, station, X, 
              csvOutputFile,
              htmlOutputFile);
          // createChart writes nothing when there are no X values or the first X value is not a
          // Number, so whether the file exists decides if the chart is listed.
          if (htmlOutputFile.exists()) {
            result.files.add(htmlOutputFile);
          }
          
          // Clicking only after charting means the first combination, with all barrels at index 0,
          // is charted too. Once the last combination has been passed, isClocked ends the loop.
          odometer.click();
        }
      }
    }
    return result;
  }
  /**
   * Fills a grid of values indexed result[x][s], one row per X value across all series, then
   * prints it as an HTML chart when an HTML file is given.
   */
  private void createChart(
      WIMCSVCheckNetworkRec network, 
      IndexOdometer odometer, 
      Object yGroup, 
      WIMCSVCheckStationRec station, 
      WIMCSVCheckChartExporterDimensionEnum X, 
      File csvOutputFile, 
      File htmlOutputFile) 
      throws Exception 
  {
    List<Object> xValues = X.getAxisValues(network, station, yGroup);
    
    // With no X values nothing is written, and execute then leaves this file off its list.
    if (xValues.size() == 0) return;
    
    List<Object> series = odometer.Y.getAxisValues(network, station, yGroup);
    
    Number[][] result  = new Number[xValues.size()][series.size()];
    
    ValueIndex[] indexes = new ValueIndex[xValues.size()];
    // For each X value a fresh key is filled by the barrels and by X. The series loop then
    // overwrites only Y's field before each lookup, so one key serves every series of that X
    // value.
    for (int x = 0; x < indexes.length; x++) {
      indexes[x] = new ValueIndex();
      
      odometer.set(indexes[x]);
      X.setIndex(xValues.get(x), indexes[x]);
      
      for (int s = 0; s < series.size(); s++) {
        Object yValue = series.get(s);
        odometer.Y.setIndex(yValue, indexes[x]);
        
        // Cells may hold null, and both printers treat null as a missing point.
        result[x][s] = network.getValue(
            indexes[x].loc_id, 
            indexes[x].vclass, 
            indexes[x].date, 
            indexes[x].field);
      }
    }
    boolean didCSV = false;
    boolean didHTML = false;
    
    if (htmlOutputFile != null) {
      // Chart heading, for example "<station>: Statistic (AXLE) vs Date", because here the series
      // title includes the group.
      String title1 = station.STATION_ID + ": " + odometer.Y.getTitle(yGroup) + " vs " + X.getTitle(null);

      didHTML = this.printHTMLChart(
          odometer,
          title1,
          X, 
          indexes, 
          xValues, 
          series,
          result, 
          htmlOutputFile);
    }
    
  }
  /**
   * Writes a table with one header row (the series dimension's name, then each X value formatted
   * by X) and one row per series, leaving a cell empty where its value is null. Returns false
   * without writing when the first X value is not a Number.
   */
  private boolean printCSVChart(
      IndexOdometer odometer, 
      WIMCSVCheckChartExporterDimensionEnum X,
      ValueIndex[] indexes, 
      List<Object> xValues,
      List<Object> series, 
      Number[][] result, File outputFile) 
          throws IOException 
  {
    if (!(xValues.get(0) instanceof Number)) return false;
    
    ArrayList<String> lines = new ArrayList<String>();

    StringBuilder line = new StringBuilder(odometer.Y.name());
    for (int x = 0; x < xValues.size(); x++) {
      line.append(',');
      line.append(X.format(xValues.get(x)));
    }
    lines.add(line.toString());
    for (int s = 0; s < series.size(); s++){
      line = new StringBuilder();
      line.append(series.get(s).toString());
      for (int x = 0; x < indexes.length; x++) { 
        line.append(',');
        if (result[x][s] != null) {
          line.append(result[x][s]);
        }
      }
      lines.add(line.toString());
    }
    
    CopyUtils.storeStrings(lines, outputFile);

    return true;
  }

  private boolean printHTMLChart(
      IndexOdometer odometer,
      String title,
      WIMCSVCheckChartExporterDimensionEnum X, 
      ValueIndex[] indexes, 
      List<Object> xValues,
      List<Object> series, 
      Number[][] result, File outputFile) 
          throws IOException 
  {
    // Only numeric X values are plotted; ByDate values are Long and so pass. Otherwise it returns
    // false before any file is created, and the caller has already made sure xValues is not empty.
    if (!(xValues.get(0) instanceof Number)) return false;
    
    PrintWriter out = new PrintWriter(outputFile);
    try {
      // Maps each series label to its [x, y] points, with y null for a missing value. This is a
      // HashMap, so the series do not reach printScatter in their list order.
      Map<String, Iterable<Double[]>> valuesBySeries = new HashMap<>();

      for (int s = 0; s < series.size(); s++){
        List<Double[]> values = new ArrayList<>();
        for (int xi = 0; xi < xValues.size(); xi++) {
          Number x = (Number) xValues.get(xi);
          Double y = (result[xi][s] != null) 
              ? result[xi][s].doubleValue()
              : null;
          values.add(new Double[] { x.doubleValue(), y });
        }

        valuesBySeries.put(series.get(s).toString(), values);
      }
      
      
      out.println("<!doctype html>");
      out.println("<html><head>");
      
      // These paths go up one level because the chart sits in its station folder, below the
      // stylesheet.
      out.println("  <link rel=\"stylesheet\" type=\"text/css\" href=\"../wimdata.css\">");      
      
      PageParserAndPrinter.printPlotlyHeaders(null, out);
      
      out.println("</head><body>");
      
      out.println("<h1>" + title + "</h1>");

      // Shows the barrel values that identify this chart, just under the heading.
      for (IndexOdometerBarrel barrel : odometer.barrels) {
        out.print("<span>" 
            + barrel.dim.getTitle(null) + " = " + barrel.getCurrentValue() 
            + "</span>");
      }
      // X values are passed as plain doubles and the axis is declared as a date axis.
      PlotlyChartPrinter.printScatter("divID", valuesBySeries, TypeOfXAxisEnum._date, out);
      
      out.println("</body></html>");
      
    } finally { 
      out.close();
    }
    return true;
  }


    
 /**
  * Each dimension has an axis title, the values it takes for a station, and a way to write one of
  * those values into a ValueIndex. It may also split its values into groups and format its labels.
  * The same constant can serve as X, as the series or as a barrel.
  */
 public static enum WIMCSVCheckChartExporterDimensionEnum {
    ByLane("Lane") { 
      @Override
      protected void setIndex(Object value, ValueIndex target) {
        // Lane values are the station's lane records, and only their LOC_ID goes into the key.
        WIMCSVCheckDecoderLaneRec lane = (WIMCSVCheckDecoderLaneRec)value;
        target.loc_id = lane.LOC_ID;
      }
      @Override
      public List<Object> getAxisValues(
          WIMCSVCheckNetworkRec network, 
          WIMCSVCheckStationRec station, 
          Object yGroup)
      {
        List<Object> result = new ArrayList<>();
        for (WIMCSVCheckDecoderLaneRec lane : station) {
          result.add(lane);
        }
        return result;
      }
    }, 
    ByClass("Vehicle Class") { 
      @Override
      protected void setIndex(Object value, ValueIndex target) {
        Integer vclass = (Integer)value;
        target.vclass = vclass;
        
      }
      @Override
      public List<Object> getAxisValues(
          WIMCSVCheckNetworkRec network, 
          WIMCSVCheckStationRec station, 
          Object yGroup)
      {
        List<Object> result = new ArrayList<>();
        // Classes run from 1 to getMaxClass inclusive, so a maximum of 12 gives 12 values and a
        // maximum below 1 gives none.
        for (int vclass = 1; vclass <= network.getMaxClass(); vclass++) {
          result.add(vclass);
        }
        return result;
      }
    }, 
    ByStatistic("Statistic") { 
      @Override
      protected void setIndex(Object value, ValueIndex target) {
        QCFieldEnum field = (QCFieldEnum)value;
        target.field = field;
        
      }
      @Override
      public List<Object> getAxisGroups() {
        List<Object> result = new ArrayList<>();
        for (QCStatisticGroup g : QCStatisticGroup.values()) {
          result.add(g);
        }
        return result;
      }
      @Override
      public List<Object> getAxisValues(
          WIMCSVCheckNetworkRec network, 
          WIMCSVCheckStationRec station, 
          Object yGroup)
      {
        QCStatisticGroup f = (QCStatisticGroup)yGroup;
        
        List<Object> result = new ArrayList<>();
        // Barrels pass a null group and so step through every field. As the series, a group limits
        // the chart to that group's two or three fields.
        if (yGroup == null) { 
          for (QCFieldEnum d : QCFieldEnum.values()) {
            result.add(d);
          }
        } else { 
          
          for (QCFieldEnum d : f.get()) {
            result.add(d);
          }
        }
        return result;
      }
      // Appends the group to the title, for example "Statistic (SPD)".
      @Override
      public String getTitle(Object yGroup) {
        QCStatisticGroup f = (QCStatisticGroup)yGroup;
        if (f != null) {
          return title + " (" + f + ")";
        } else {
          return title;
        }
      }
    }, 
    ByDate("Date") { 
      @Override
      protected void setIndex(Object value, ValueIndex target) {
        Long date = (Long)value;
        target.date = date;
      }
      @Override
      public String format(Object value) {
        Long date = (Long)value;
        return RawFmtUtils.ISO8601_DATEONLY_format(date);
      }
      @Override
      public List<Object> getAxisValues(
          WIMCSVCheckNetworkRec network, 
          WIMCSVCheckStationRec station, 
          Object yGroup)
      {
        List<Object> result = new ArrayList<>();
        // The same start dates serve every station, because the list comes from the network rather
        // than the station.
        for (Long date : network.getStartDates()) {
          result.add(date);
        }
        return result;
      }
    };
    /**
     * Axis title shown in headings and in the barrel labels on each chart.
     */
    protected String title;

    /**
     * Default: a single null group, meaning the values are not split.
     */
    public List<Object> getAxisGroups() {
      List<Object> result = new ArrayList<>();
      result.add(null);
      return result;
    }

    /**
     * Default label is the value's toString; null stays null.
     */
    public String format(Object value) {
      return value != null ? value.toString() : null;
    }

    WIMCSVCheckChartExporterDimensionEnum(String axisTitle) { 
      this.title = axisTitle;
    }

    public String getTitle(Object group) {
      return title;
    }
    
    /**
     * Writes the dimension's value into its one field of the key. The value must be of the type
     * that getAxisValues returns for this dimension, or the cast fails.
     */
    protected abstract void setIndex(Object value, ValueIndex target);
    
    public abstract List<Object> getAxisValues(
        WIMCSVCheckNetworkRec network, 
        WIMCSVCheckStationRec station, 
        Object yGroup); 
    
  };
 
 /**
  * Groups of QC fields plotted together as the series of one chart: min, average and max for each
  * measured quantity, and under and over pairs for the GVM and speed limits.
  */
 enum QCStatisticGroup {
    AXLE {
      @Override
      public QCFieldEnum[] get() {
        return new QCFieldEnum[] {
            QCFieldEnum.MIN_AXLE,
            QCFieldEnum.AVG_AXLE,
            QCFieldEnum.MAX_AXLE
        };
      }
    }, LEN {
      @Override
      public QCFieldEnum[] get() {
        return new QCFieldEnum[] {
            QCFieldEnum.MIN_LEN,
            QCFieldEnum.AVG_LEN,
            QCFieldEnum.MAX_LEN
        };
      }
    },  SPD {
      @Override
      public QCFieldEnum[] get() {
        return new QCFieldEnum[] {
            QCFieldEnum.MIN_SPD,
            QCFieldEnum.AVG_SPD,
            QCFieldEnum.MAX_SPD
        };
      }
    }, WBASE {
      @Override
      public QCFieldEnum[] get() {
        return new QCFieldEnum[] {
            QCFieldEnum.MIN_WBASE,
            QCFieldEnum.AVG_WBASE,
            QCFieldEnum.MAX_WBASE
        };
      }
    }, WEIGHT {
      @Override
      public QCFieldEnum[] get() {
        return new QCFieldEnum[] {
            QCFieldEnum.MIN_WEIGHT,
            QCFieldEnum.AVG_WEIGHT,
            QCFieldEnum.MAX_WEIGHT
        };
      }
    }, GVM_LIMIT {
      @Override
      public QCFieldEnum[] get() {
        return new QCFieldEnum[] {
            QCFieldEnum.UNDER_GVM_LIMIT,
            QCFieldEnum.OVER_GVM_LIMIT,
        };
      }
    },SPEED_LIMIT {
      @Override
      public QCFieldEnum[] get() {
        return new QCFieldEnum[] {
            QCFieldEnum.UNDER_SPEED_LIMIT,
            QCFieldEnum.OVER_SPEED_LIMIT,
            };
      }
    };
    /**
     * Returns a new array on every call, listing the fields in the order they become series.
     */
    public abstract QCFieldEnum[] get();
  }

}
