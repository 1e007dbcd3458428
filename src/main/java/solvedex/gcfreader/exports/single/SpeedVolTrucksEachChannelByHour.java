/*
 * Writes an hourly CSV table of vehicle counts and average speeds for each vehicle class, with
 * combined totals and, if asked, the same columns per channel. The framework doExport calls
 * buildInputs, which uses the user params to pick either a car/truck predicate or an
 * ObservationClassifier, and this sets classesUsed. doExport(inputs) then calls
 * loadSVTChannelRecs, which sorts every observation into an SVTChannelRec for its hour and fills
 * in empty hours. print writes the header from toHeader and one row per hour from toLine. The
 * index that getVehClass returns picks the ClassValue slot, so it must be a valid position in
 * classesUsed.
 */
package solvedex.gcfreader.exports.single;

import solvedex.domod.CarTrailerTruckClassifier;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.CarTruckDetectorFactory;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.ObservationClassifier;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Export a table of speed, volume and trucks by hour, optionally split per channel.
 */
public class SpeedVolTrucksEachChannelByHour extends GCFM_SingleFileExport {
  
  
  @Override public String getId() { return "csv_speedvoltruckschannel"; }
  @Override public String getDescription()   { return "CSV/Excel Speed Volume Trucks by Time"; }
  
  @Override
  public String getOrigin() {return null;
  }
  
  @Override
  public String getExt() {return WKFileExportFormatEnum.csv.name();
  }
 

  
  
  /**
   * Offers three user params: two switches that default to true, and computeclass, whose allowed
   * values are the names of computeclass_enum.
   */
  @Override  
  public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
    ArrayList<FileExportContextUserParam.FileExportParam> result = new ArrayList<FileExportContextUserParam.FileExportParam>();
    result.add(new FileExportContextUserParam.FileExportParam("speed", Boolean.class, "Include speed", Boolean.TRUE));
    result.add(new FileExportContextUserParam.FileExportParam("channels", Boolean.class, "Include channels", Boolean.TRUE));
    
    
    // Its default here is null, but doInitFromUserParams falls back to the TC name when no value
    // is given.
    FileExportContextUserParam.FileExportParam computeclass = new FileExportContextUserParam.FileExportParam("computeclass", String.class, "How to compute cars vs trucks", null);
    
    computeclass.setRangeAsEnum(computeclass_enum.values());    
    result.add(computeclass);
    return result;
  }

  @Override
  public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.rawcount;
  }
  
  
  
  @Override
  public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
    // Same gate as the other raw-count exports: if the header's VV is not recording, return code
    // 122; otherwise null, which allows the export.
    if (!data.header().VV.isRecording()) return createCannotExportData(data, 122, data.header());
    return null;
  }
  


  /**
   * Options for one export run. classesUsed stays null unless setUseCarTruck or setVehClasses is
   * called, and then doExport produces nothing. If createFileOrAppendFile is true, a new file is
   * written with a header; if false, rows are added to an existing file. fillInMissingHours is
   * true by default and nothing here changes it.
   */
  public static class SpeedVolTrucksEachChannelByHourInputs extends ExportOptions {
    private File toDir;
    Predicate<VehicleRec> isCarTest;
    ObservationClassifier vcTest;
    boolean fillInMissingHours = true;
    public boolean addSpeed;
    public boolean addChannels;
    public String[] classesUsed;
    public boolean createFileOrAppendFile = true;
    private String howto_computeclass;
    public RawTrafficDataPlusFilename dataPlusFilename;
    
    /**
     * A fixed two-slot scheme: getVehClass gives 0 when the predicate accepts the record (Car) and
     * 1 when it does not (Truck).
     */
    public void setUseCarTruck(Predicate<VehicleRec> tester) {
      classesUsed = new String[2];
      classesUsed[0] ="Car";
      classesUsed[1] ="Truck";
      isCarTest = tester;
    }
    /**
     * One slot per class of the classifier, and the slot whose ID equals the unclassified class
     * stays null, so toHeader and toLine skip it. Counts are stored at vehClassID, so a
     * classifier's IDs must lie in 0..size-1, or inc goes out of bounds.
     */
    public void setVehClasses(ObservationClassifier tester) {
      vcTest = tester;
      classesUsed = new String[tester.vehicleClasses.size()];
      for (int i = 0; i < tester.vehicleClasses.size(); i++) {
        if (tester.vehicleClasses.getVehicleClass(i).getID() != tester.vehicleClasses.getUnclassified().getID())
          classesUsed[i] = tester.vehicleClasses.getVehicleClass(i).getDescription();
      }
      
    }

    public int getVehClass(VehicleRec vr) {
      // If both were set, the car/truck predicate wins; if neither was set, every record falls
      // into slot 0.
      if (isCarTest != null) return isCarTest.test(vr) ? 0 : 1;
      if (vcTest != null) {
        return vcTest.apply(vr).vehClassID();
      }
      return 0;
    }
    
    
    @Override
    public void doInitFromUserParams(FileExportContextUserParam userParam) {
      addSpeed = userParam.getSwitch("speed", Boolean.TRUE);
      addChannels = userParam.getSwitch("channels", Boolean.TRUE);
      howto_computeclass = userParam.getNamedValue("computeclass", CarTruckDetectorFactory.TC.name());
    }

  }
  
  
  /**
   * The length-based detectors are tried first, per channel and then overall, and they win
   * whenever they can be built, whatever the user chose. Only after that is the user's
   * computeclass matched, ignoring case. The three classifier constants keep the default canDo of
   * false, so they never match here, and null makes buildInputs try newVCFunction.
   */
  private static Predicate<VehicleRec> newCarTruckDetectorFunction( FileExportContextUserParam param, String howto_computeclass,  RawTrafficDataHeader header) {
    
    if (computeclass_enum.lengthM_ByChannel.canDoCarTruckDetectorFunction(param, header))
      return computeclass_enum.lengthM_ByChannel.newCarTruckDetectorFunction(param, header);
    
    if (computeclass_enum.lengthM.canDoCarTruckDetectorFunction(param, header))
      return computeclass_enum.lengthM.newCarTruckDetectorFunction(param, header);
    
    for (computeclass_enum cd: computeclass_enum.values()) {
      if (howto_computeclass.equalsIgnoreCase(cd.name()) &&  cd.canDoCarTruckDetectorFunction(param, header)) 
        return cd.newCarTruckDetectorFunction(param, header);
    }
    
    return null;
  }
  
  // Ways of telling cars from trucks: either a car/truck test or a vehicle classifier
  enum computeclass_enum {
    lengthM_ByChannel() {
      public boolean canDoCarTruckDetectorFunction( FileExportContextUserParam param,  RawTrafficDataHeader header) {
         return CarTruckDetectorFactory.lengthM_ByChannel.canDo(param, header);}        
      public Predicate<VehicleRec> newCarTruckDetectorFunction( FileExportContextUserParam param, RawTrafficDataHeader header) {
        return CarTruckDetectorFactory.lengthM_ByChannel.create(header, param);
      }    
    
    }, lengthM() {
      public boolean canDoCarTruckDetectorFunction( FileExportContextUserParam param,  RawTrafficDataHeader header) {
         return CarTruckDetectorFactory.lengthM.canDo(param, header);}        
      public Predicate<VehicleRec> newCarTruckDetectorFunction( FileExportContextUserParam param,  RawTrafficDataHeader header) {
        return CarTruckDetectorFactory.lengthM.create(header, param);
      }      
    }, 
    TC() {
      public boolean canDoCarTruckDetectorFunction( FileExportContextUserParam param,  RawTrafficDataHeader header) {
         return CarTruckDetectorFactory.TC.canDo(param, header);}
      public Predicate<VehicleRec> newCarTruckDetectorFunction( FileExportContextUserParam param,  RawTrafficDataHeader header) {
        return CarTruckDetectorFactory.TC.create(header, param);
      }
      
    }, 
    TL(){
      public boolean canDoCarTruckDetectorFunction( FileExportContextUserParam param,  RawTrafficDataHeader header) {
         return CarTruckDetectorFactory.TL.canDo(param, header);}
      public Predicate<VehicleRec> newCarTruckDetectorFunction( FileExportContextUserParam param,  RawTrafficDataHeader header) {
        return CarTruckDetectorFactory.TL.create(header, param);
      }
    }, austroads4bin() {
      public boolean canDoCarTruckDetectorFunction( FileExportContextUserParam param,  RawTrafficDataHeader header) {
         return CarTruckDetectorFactory.austroads4bin.canDo(param, header);}
      public Predicate<VehicleRec> newCarTruckDetectorFunction( FileExportContextUserParam param,  RawTrafficDataHeader header) {
        return CarTruckDetectorFactory.austroads4bin.create(header, param);
      }
    },
    /**
     * These three constants override only create(), so newVCFunction is the only way to reach
     * them.
     */
    cartrailertruck() {
      public ObservationClassifier create() {
        return new CarTrailerTruckClassifier();
      }
    }, 
    cartrailertruck_hybrid() {
      public ObservationClassifier create() {
        return new CarTrailerTruckAR94Classifier();
      }	
    }, 
    cartrailertruck_fromexisting() {
      public ObservationClassifier create() {
        return new CarTrailerTruckFromExistingClassifier();
      }
    };
      
    
    /**
     * Defaults for constants that do not override them: cannot build a predicate, no predicate, no
     * classifier.
     */
    public boolean canDoCarTruckDetectorFunction(FileExportContextUserParam param, RawTrafficDataHeader header) {
      return false;
    };
    public Predicate<VehicleRec> newCarTruckDetectorFunction( FileExportContextUserParam param,  RawTrafficDataHeader header) {
      return null;
    }
    public ObservationClassifier create() {
      return null;
    }
  }
  
  /**
   * Unlike the predicate lookup, this match is exact and case-sensitive. The default "" matches no
   * constant and gives null.
   */
  private static ObservationClassifier newVCFunction( FileExportContextUserParam param,  RawTrafficDataHeader header) {
    String howto_computeclass = param.getNamedValue("computeclass", "");
    
    if (computeclass_enum.cartrailertruck.name().equals(howto_computeclass)) {
      return computeclass_enum.cartrailertruck.create();
    }
    
    if (computeclass_enum.cartrailertruck_fromexisting.name().equals(howto_computeclass)) {
      return computeclass_enum.cartrailertruck_fromexisting.create();
    }
    
    if (computeclass_enum.cartrailertruck_hybrid.name().equals(howto_computeclass)) {
      return computeclass_enum.cartrailertruck_hybrid.create();
    }

    return null;
  }
  
  static class CarTrailerTruckFromExistingClassifier extends ObservationClassifier {
    protected CarTrailerTruckFromExistingClassifier() {
      super(0, "cartrailertruck_fromexisting", "Car Trailer Truck Cycle");
    }
  }
  
  /**
   * A classifier that checks the record's TC value before falling back to the normal
   * CarTrailerTruckClassifier rules.
   */
  static class CarTrailerTruckAR94Classifier extends CarTrailerTruckClassifier {
    protected CarTrailerTruckAR94Classifier() {
      super("cartrailertruck_hybrid");
    }
    
    /**
     * A TC value of 1 gives c15Rule if its test passes, and otherwise the first car rule. A TC
     * value of 2 always gives c2Rule. Any other value goes to the parent's apply.
     */
    public VCRule apply(VehicleRec rec ) {
      if ( rec.getTCValue() == 1 ) {
        if (c15Rule.test(rec) ) return c15Rule;
        else return  this.vcCar.iterator().next();
      }
      if ( rec.getTCValue() == 2 ) {
        return c2Rule;
      }
       return super.apply( rec );
    }
  }
  
  // a car/truck test is preferred; otherwise a vehicle classifier is used if one was asked for
  public static SpeedVolTrucksEachChannelByHourInputs buildInputs(RawTrafficDataPlusFilename dataPlusFilename, File toDir, FileExportContextUserParam userParam) {
    SpeedVolTrucksEachChannelByHourInputs result = new SpeedVolTrucksEachChannelByHourInputs();
    result.toDir = toDir;
    result.dataPlusFilename = dataPlusFilename;
    // The next line reads result.howto_computeclass, so the user params must be applied first.
    result.initFromUserParams(userParam);
    Predicate<VehicleRec> carTruckTest = newCarTruckDetectorFunction(userParam, result.howto_computeclass,  dataPlusFilename.header());
    // If neither a predicate nor a classifier can be built, classesUsed stays null and
    // doExport(inputs) returns null.
    if (carTruckTest!=null) result.setUseCarTruck(carTruckTest);
    else {
      ObservationClassifier vcTest = newVCFunction(userParam, dataPlusFilename.header());
      if (vcTest != null) result.setVehClasses(vcTest);
    }
    
    return result;
  }
  
  
  /**
   * Takes the user params of this export instance. imputedHeader is not used; the data's own
   * header drives the build.
   */
  protected File doExport( RawTrafficDataPlusFilename dataPlusFilename,  RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
    SpeedVolTrucksEachChannelByHourInputs inputs = buildInputs(dataPlusFilename, toDir, super.getUserParam());            
    return doExport(inputs);
  }

  /**
   * For example, station "S1" gives the file name "S1_Volume_Trucks_Speed.csv". In append mode a
   * plain File is used so that an existing file keeps its content.
   */
  public  File doExport( SpeedVolTrucksEachChannelByHourInputs inputs ) throws Exception{
    if (inputs.classesUsed == null) return null;
    SpeedVolTrucksEachChannelByHourLoadedData loadedData = loadSVTChannelRecs(inputs.dataPlusFilename.data, inputs);

    String fileName = inputs.dataPlusFilename.getStationID() + "_Volume_Trucks_Speed." + this.getExt();
    
    File result = null; 
    if ( inputs.createFileOrAppendFile) {
      result = SingleFileExport.newFile(inputs.toDir, fileName);
    } else {
      result = new File(inputs.toDir, fileName);
    }
    
    print(loadedData, inputs,  result);
    return result;
  }
  
  
  /**
   * The column order here must match toLine exactly. For example, with classes {Car, Truck}, speed
   * on and one undirected channel, it gives
   * Date,Time,TotalCar,TotalCarAvgSpeed,TotalTruck,TotalTruckAvgSpeed,TotalCombined,TotalCombinedAvgSpeed,Lane_1_Car,Lane_1_CarAvgSpeed,Lane_1_Truck,Lane_1_TruckAvgSpeed,Lane_1_Combined,Lane_1_CombinedAvgSpeed.
   */
  private String toHeader(SpeedVolTrucksEachChannelByHourInputs inputs, SpeedVolTrucksEachChannelByHourLoadedData data) {
    StringBuilder header = new StringBuilder("Date,Time");
    for (int vc = 0; vc < inputs.classesUsed.length; vc++) {
      if (inputs.classesUsed[vc] == null) continue;
      
      header.append(',');
      header.append("Total");
      header.append(inputs.classesUsed[vc]);
      if (inputs.addSpeed) {
        header.append(',');
        header.append("Total");
        header.append(inputs.classesUsed[vc]);
        header.append("AvgSpeed");
      }
    }
    header.append(',');
    header.append("TotalCombined");
    
    if (inputs.addSpeed) {
      header.append(',');
      header.append("TotalCombinedAvgSpeed");
    }
    
    // getNumberOfChannels reads the first period, so with no periods the channel columns are left
    // out rather than failing on an empty list.
    if (data.periods.size() == 0) return header.toString();
    
    if (inputs.addChannels ) {
      for (int i = 0; i < data.getNumberOfChannels(); i++) {
        String LaneName = data.getLaneLabel(i);
        for (int vc = 0; vc < inputs.classesUsed.length; vc++) {
          if (inputs.classesUsed[vc] == null) continue;
          
          header.append("," + LaneName + "_" + inputs.classesUsed[vc]);
          if (inputs.addSpeed)
            header.append("," + LaneName + "_" + inputs.classesUsed[vc] + "AvgSpeed");
        }
        header.append("," + LaneName + "_Combined");
        if (inputs.addSpeed)
          header.append("," + LaneName + "_CombinedAvgSpeed");
      }
    }
    return header.toString();
    
  }
  
  private void print( SpeedVolTrucksEachChannelByHourLoadedData data,  SpeedVolTrucksEachChannelByHourInputs inputs, File toFile) throws Exception {
    // A header is written for a new file, or when append mode targets a file that does not exist
    // yet. Appending to an existing file adds rows only.
    boolean addHeader = !toFile.exists() || inputs.createFileOrAppendFile;
    PrintWriter out =null;
    if (inputs.createFileOrAppendFile) {
      out= new PrintWriter(toFile);      
    }
    else {          
      // FileWriter with true appends; the PrintWriter(File) above truncates the file.
      out = new PrintWriter(new FileWriter(toFile, true));
    }
    try {
      String header = toHeader(inputs, data);
      if (addHeader)
        out.println(header);
      for (SVTChannelRec p : data.periods) {
          String line = toLine(p, inputs);
          out.println(line);
      }
    } finally {
      out.close();
    }
  }
  
  /**
   * The date goes first, then the time in quotes. Averages are rounded with Math.rint, half to
   * even, so 52.5 prints 52 and 53.5 prints 54, and an empty slot prints 0.
   */
  private String toLine(SVTChannelRec p, SpeedVolTrucksEachChannelByHourInputs inputs) {
    StringBuilder result = new StringBuilder();    
    result.append(RawFmtUtils.ISO8601_DATEONLY_format(p.date));
    result.append(',');
    
    result.append( "\"" + RawFmtUtils.ISO8601_TIMEONLY_format(p.date) + "\"");
    for (int vc = 0; vc < inputs.classesUsed.length; vc++) {
      if (inputs.classesUsed[vc] == null) continue;
      result.append(',');
      result.append(p.count(vc)); 
      if (inputs.addSpeed) {
         result.append(',');
         result.append((int) Math.rint(p.AvgSpeedKph(vc))); 
      }
    }
    result.append(',');
    // combined() adds up every class slot, including slots whose name is null and have no column,
    // so it can be larger than the sum of the printed class counts.
    result.append( p.combined());
    
    if (inputs.addSpeed) {
      result.append(',');
      result.append((int) Math.rint(p.combinedAvgSpeedKph()));    
   }
    
    if (inputs.addChannels ) {
      for (int i = 0; i < p.channelData.length; i++) {
        // cars_trucks was built from classesUsed, so the two lengths match and the null check
        // lines up with the header.
        for (int vc = 0; vc < p.channelData[i].cars_trucks.length; vc++) {
          if (inputs.classesUsed[vc] == null) continue;
          result.append(',');
          result.append(p.channelData[i].cars_trucks[vc].count);
          if (inputs.addSpeed) { result.append(','); result.append((int) Math.rint(p.channelData[i].AvgSpeedKph(vc))); } 
        }
        result.append(',');
        result.append(p.channelData[i].getTotalCount());
        
        if (inputs.addSpeed) {
           result.append(',');
           result.append((int) Math.rint(p.channelData[i].AvgSpeedKph()));
        }
        
      }
    }

    return result.toString();
  }
   
   
  
  /**
   * indexOfChannels maps a channel ID to its position in each channelData array. minMax starts as
   * an inverted range (start very large, end very negative) so the hours passed to update can set
   * both ends.
   */
  static class SpeedVolTrucksEachChannelByHourLoadedData {
    Map<Integer, Integer> indexOfChannels = null;
    final Timeframe minMax;
    List<SVTChannelRec> periods = new ArrayList<>();
    RawTrafficDataHeader h;
    public SpeedVolTrucksEachChannelByHourLoadedData(RawTrafficDataHeader header) {
      this.indexOfChannels = header.getChannelIndex();
      this.minMax = new Timeframe();
      this.minMax.set(Long.MAX_VALUE/2, Long.MIN_VALUE/2);
      this.h = header;
    }

    /**
     * A channel with a defined direction takes that direction's description, so two channels
     * facing the same way get the same label. Otherwise the label is 1-based, so index 0 gives
     * Lane_1.
     */
    public String getLaneLabel(int index) {
      ChannelData ch = h.S.getChannelFromIndex( index);
      if (ch.to1.getDir() != ChannelDirEnum.undefined) return ch.to1.getDir().getDescription();
      return "Lane_" + (index + 1); 
    }
    
    /**
     * Needs at least one period; with an empty list, get(0) throws.
     */
    public int getNumberOfChannels() {
      return periods.get(0).channelData.length;
    }
  }
  
  /**
   * Each observation goes to the record for its hour, keyed by the hour-trimmed time in millis,
   * and the record is created the first time that hour is seen. A channel ID missing from the
   * header's index gives null, and unboxing it throws.
   */
  private SpeedVolTrucksEachChannelByHourLoadedData loadSVTChannelRecs(RawTrafficData data, SpeedVolTrucksEachChannelByHourInputs inputs) {
    SpeedVolTrucksEachChannelByHourLoadedData result = new SpeedVolTrucksEachChannelByHourLoadedData(data.header );
    HashMap<Long, SVTChannelRec> all = new HashMap<>();
    for (VehicleRec vr: data.observations()) {
      long hour = RawFmtUtils.trimHour( vr.getTime() ).getTimeInMillis();
      SVTChannelRec c = all.get( hour );
      if (c == null) {
        c = new SVTChannelRec(hour, data.header.getNumberOfChannels(), inputs.classesUsed);
        all.put( hour, c);
        result.minMax.update(hour);
      }
      int channelIndex = result.indexOfChannels.get(vr.channelID);
            
      c.addSpeed( channelIndex, vr.speedKph, inputs.getVehClass(vr) );
    }
    // With no observations, periods stays empty and minMax is never updated.
    if (all.size() == 0) return result;
    
    // add empty hours between first and last hour, only when the data spans at most a year
    if ( inputs.fillInMissingHours && result.minMax.getDurationYears() <= 1 )  { 
      // The walk goes in one-hour calendar steps from the first hour to the last, and an empty
      // record is added for each hour that has none. For example, data at 08:00 and 11:00 gets
      // empty rows for 09:00 and 10:00. The keys match because both ends were built from trimmed
      // hours.
      GregorianCalendar gc = RawFmtUtils.newGregorianCalendar( result.minMax.getStartTime() );
      
      while (gc.getTimeInMillis() < result.minMax.getEndTime() ) {
        SVTChannelRec c = all.get( gc.getTimeInMillis()  );
        if (c == null) {
          c = new SVTChannelRec(gc.getTimeInMillis(), data.header.getNumberOfChannels(), inputs.classesUsed);
          all.put(gc.getTimeInMillis(), c);
          
        }
        
        gc.add(Calendar.HOUR_OF_DAY, 1);
      }    
    }
  
    // HashMap order is arbitrary, so the rows are sorted by hour using compareTo.
    result.periods.addAll( all.values() );
    Collections.sort(result.periods );
    return result;
  }
  
  
  
   
  /**
   * The totals for one hour: one SVTChannelTimePeriod per channel, and each holds one ClassValue
   * per class slot.
   */
  static class SVTChannelRec implements Comparable<SVTChannelRec> {
    public final long date;
    
    public final SVTChannelTimePeriod[] channelData;
    
    
    public long getTime() { return date; }
    
    private  SVTChannelRec(long date, int channels, String[] classesUsed) {
      this.date = date;
      this.channelData = new SVTChannelTimePeriod[channels]; 
      for (int i = 0; i < channelData.length; i++) {
        channelData[i] = new SVTChannelTimePeriod(classesUsed);
      }
    }
    
    public void addSpeed(int channelIndex, double speedKph, int vc) {
       this.channelData[channelIndex].inc(speedKph, vc); 
    }
    
    public int count(int vc) {
      int result = 0;
      
      
      for (SVTChannelTimePeriod p: this.channelData) result += p.cars_trucks[vc].count;
      return result;
    } 
    
    /**
     * A weighted average, total speed divided by total count, not the mean of the channel
     * averages. For example, 2 cars summing 100 km/h on one channel and 1 car at 70 on another
     * give 170/3 ≈ 56.7, printed as 57.
     */
    public double AvgSpeedKph(int vc) {
      int c = count(vc);
      if (c == 0) return 0;
      double sumSpeed = 0;
      for (SVTChannelTimePeriod p: this.channelData) sumSpeed += p.cars_trucks[vc].SumSpeed;
      return sumSpeed / c;
    }
    
    public int combined() {
      int result = 0;
      for (SVTChannelTimePeriod p: this.channelData) result += p.getTotalCount();
      return result;
    }
    
    
    /**
     * An hour with no vehicles gives 0, not a division by zero.
     */
    public double combinedAvgSpeedKph() {
      int c = combined();
      if (c == 0) return 0;
      return combinedSumSpeed() / c ;
    }
    
    public double combinedSumSpeed() {
      double result = 0;
      for (SVTChannelTimePeriod p: this.channelData) result += p.combinedSumSpeed();
      return result;
    }
    
    @Override
    public int compareTo(SVTChannelRec o) {
      return Long.compare(getTime(), o.getTime());
    }
    
  }
  
  /**
   * A vehicle count and a running speed sum for one class slot. TC holds the class name, which may
   * be null for a skipped slot.
   */
  static class ClassValue {
    public final String TC;
    public int count;
    public double SumSpeed;
    public ClassValue(String tc) { this.TC = tc; }
    public void addSpeed(double speedKph) {
      count++;
      SumSpeed += speedKph;
    }
    
    public double AvgSpeedKph() {
      return count > 0 ? SumSpeed / count : 0;      
    }    
      
  }
  
  /**
   * The counts for one channel in one hour, with one ClassValue for each entry of classesUsed.
   */
  static class SVTChannelTimePeriod {
    public final ClassValue[] cars_trucks;
    
    SVTChannelTimePeriod(String[] classesUsed) {
      this.cars_trucks = new ClassValue[classesUsed.length];
      for (int vc = 0 ;vc < classesUsed.length; vc++) {
        cars_trucks[vc] = new ClassValue(classesUsed[vc]); 
      }
    } 
    public void inc(double speedKph, int vc) {
      cars_trucks[vc].addSpeed(speedKph);      
    } 
    
    public int getTotalCount() {
      int result = 0; 
      for (int vc = 0; vc < cars_trucks.length; vc++) result += cars_trucks[vc].count;
      return result;
    }
    
    public double combinedSumSpeed() {
      double result = 0; 
      for (int vc = 0; vc < cars_trucks.length; vc++) result += cars_trucks[vc].SumSpeed;
      return result;
    }

    public double AvgSpeedKph(int vc) {
      return cars_trucks[vc].AvgSpeedKph();      
    }
    
    /**
     * The average over every class slot in this channel, weighted by count, or 0 when the channel
     * is empty.
     */
    public double AvgSpeedKph() {
      int c = getTotalCount();
      if (c == 0) return 0;
      return combinedSumSpeed() / c ;
    }
    
  }
  
  
  
  

}
