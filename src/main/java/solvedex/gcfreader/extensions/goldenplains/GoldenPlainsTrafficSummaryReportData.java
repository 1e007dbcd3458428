/*
 * Collects traffic survey statistics for one station and exposes them by string key. The
 * constructor fixes the station's two directions and creates a MicroStatFactory, whose report
 * holds all the statistics. Each VehicleRec passed to accept goes to that report, and the getAs*
 * methods read results back by the IDs that addMicrostats registers. The survey period, speed
 * limit and direction names come straight from the header's station data.
 */
package solvedex.gcfreader.extensions.goldenplains;

import solvedex.domod.SolveDexProject;
import solvedex.domod.PeakPeriodEnum;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.gcfreader.reports.microstats.COUNT;
import solvedex.gcfreader.reports.microstats.MicroStatContext;
import solvedex.gcfreader.reports.microstats.MicroStatDayFilter;
import solvedex.gcfreader.reports.microstats.MicroStatDirectionFilter;
import solvedex.gcfreader.reports.microstats.MicroStatFactory;
import solvedex.gcfreader.reports.microstats.MicroStatReport;
import solvedex.gcfreader.reports.microstats.PEAKHOUR;
import solvedex.gcfreader.reports.microstats.SPEED;
import solvedex.gcfreader.reports.microstats.TRUCKS;
import solvedex.gcfreader.reports.microstats.VCLASS;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.StationStartStop;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;

/**
 * Acts as a Consumer so that it can be fed directly from a stream of vehicle records; it keeps no
 * counters itself, and all accumulation happens in the factory's report.
 */
public class GoldenPlainsTrafficSummaryReportData implements Consumer<VehicleRec> {

  /**
   * Source of the station (S) used for directions, survey period and speed limit; it is set once
   * in the constructor.
   */
  protected final RawTrafficDataHeader header;

  /**
   * Class labels indexed by class number; index 0 is null so that class n sits at VCLASS[n]. The
   * array length (13) sets the class count of 12 that getMaxVClass returns.
   */
  static final String VCLASS[] = new String[]{null, "SV", "SVT", "TB2", "TB3", "T4", "ART3", "ART4", "ART5", "ART6", "BD", "DRT", "TRT"};
  /**
   * Holds exactly two entries: index 0 is the station's primary to-direction and index 1 is its
   * opposite.
   */
  private final ChannelDirEnum dirs[];
  /**
   * Maps a direction's ordinal to 0 or 1. It is sized to the whole enum, so any direction other
   * than the two stored also reads 0 from the default array value.
   */
  private final int indexOfDirs[];



  /**
   * Stats factory
   */
  protected final MicroStatFactory factory; //We use a factory to create the various stats

  /**
   * Helper method
   */
  final public MicroStatReport report() {
    // Every accessor below goes through here, so they all read the single report owned by the
    // factory.
    return factory.getReport();
  }

  public MicroStatContext context() {
    // Returns the context held by the same report that accept feeds.
    return report().getContext();
  }

  /**
   * Helper method to get a MicroStat's value
   */
  public double getAsDouble(String ID) {
    // Looks up a statistic by the key it was given in addMicrostats, such as
    // "SpeedAvg_Combined_Total", and evaluates it as a double.
    return report().applyAsDouble(ID);

  }

  public long getAsLong(String ID) {
    // Same lookup as getAsDouble, evaluated as a long, for counts such as "Volume_Dir0_Total".
    return report().applyAsLong(ID);

  }

  public int getAsInt(String ID) {
    // Same lookup evaluated as an int, for values such as "Days_Combined_Weekday".
    return report().applyAsInt(ID);

  }

  /**
   * The order inside matters: directions come from the header first, then the factory is built,
   * and only then are class rules added to the report it creates.
   */
  public GoldenPlainsTrafficSummaryReportData(RawTrafficDataHeader h, SolveDexProject project) throws Exception {
    this.header = h;

    //----------------------------------------the direction mumbo jumbo
    this.dirs = new ChannelDirEnum[2];
    // The primary direction comes from the station's to-directions, and the second slot is derived
    // from it. For example, if the primary is north then dirs becomes {north, south}.
    dirs[0] = header.S.getToDirections().getPrimary();
    dirs[1] = dirs[0].getOppositeDir();

    // Only the two stored directions are set explicitly; the second assignment gives the opposite
    // direction index 1.
    indexOfDirs = new int[ChannelDirEnum.values().length];
    indexOfDirs[dirs[0].ordinal()] = 0;
    indexOfDirs[dirs[1].ordinal()] = 1;

    //------------------Initialize our microstats factory
    this.factory = new MicroStatFactory(h, project);

    // Registers exchange rules that pair classes 13 and 14 with class 1 in the report's class
    // treatment, before any record arrives through accept. Both numbers lie above getMaxVClass,
    // which is 12.
    report().getTCTreatment().addExchangeRule(13, 1);
    report().getTCTreatment().addExchangeRule(14, 1);
  }

  /**
   * Builds every statistic on the given factory and registers each one in the report under a fixed
   * string key. Derived views such as forADT, forAVG, for85Percentile, forMax, forPCT and forTime
   * are taken from the same base statistic, so the related keys share its filters. Dir0 keys use
   * the N_E filter and Dir1 keys use the S_W filter.
   */
  public static void addMicrostats(final MicroStatFactory ms, MicroStatReport report) throws Exception {
    //******************************************************************************************************************************************************************    
    //Volume
    //******************************************************************************************************************************************************************    
    //Volume (combined)
    COUNT Volume_Combined_Total = ms.createMOTORIZED(null, null, null);
    // A true workday filter gives the Weekday keys and a false one gives the Weekend keys; this
    // pairing is repeated throughout.
    COUNT Volume_Combined_Weekday = ms.createMOTORIZED(null, MicroStatDayFilter.getWorkday(true), null);
    COUNT Volume_Combined_Weekend = ms.createMOTORIZED(null, MicroStatDayFilter.getWorkday(false), null);

    //Volume (by direction)
    COUNT Volume_Dir0_Total = ms.createMOTORIZED(MicroStatDirectionFilter.N_E, null, null);
    COUNT Volume_Dir0_Weekday = ms.createMOTORIZED(MicroStatDirectionFilter.N_E, MicroStatDayFilter.getWorkday(true), null);
    COUNT Volume_Dir0_Weekend = ms.createMOTORIZED(MicroStatDirectionFilter.N_E, MicroStatDayFilter.getWorkday(false), null);

    COUNT Volume_Dir1_Total = ms.createMOTORIZED(MicroStatDirectionFilter.S_W, null, null);
    COUNT Volume_Dir1_Weekday = ms.createMOTORIZED(MicroStatDirectionFilter.S_W, MicroStatDayFilter.getWorkday(true), null);
    COUNT Volume_Dir1_Weekend = ms.createMOTORIZED(MicroStatDirectionFilter.S_W, MicroStatDayFilter.getWorkday(false), null);

    //******************************************************************************************************************************************************************
    //Create Microstat and put key IDs into the report (using report.put())
    //******************************************************************************************************************************************************************    
    //Volume        
    report.put("Volume_Combined_Total", Volume_Combined_Total);
    // The key names follow the pattern Measure_Scope_Period, which the getAs* lookups must match
    // exactly.
    report.put("Volume_Combined_Weekday", Volume_Combined_Weekday);
    report.put("Volume_Combined_Weekend", Volume_Combined_Weekend);

    //ADT        
    report.put("ADT_Combined_Total", Volume_Combined_Total.forADT());
    // Each ADT key wraps the same COUNT object as its Volume key, so the two figures always come
    // from the same filtered records.
    report.put("ADT_Combined_Weekday", Volume_Combined_Weekday.forADT());
    report.put("ADT_Combined_Weekend", Volume_Combined_Weekend.forADT());

    //Days (of survey period)  
    report.put("Days_Combined_Total", ms.createDAYS(null, null, null));
    // Day counts use the same workday split as the volumes, and they give the number of survey
    // days in each period.
    report.put("Days_Combined_Weekday", ms.createDAYS(null, MicroStatDayFilter.getWorkday(true), null));
    report.put("Days_Combined_Weekend", ms.createDAYS(null, MicroStatDayFilter.getWorkday(false), null));

    //Days by day of week
    for (int DOW = 0; DOW < 7; DOW++) {
      // Day-of-week indices run from 0 to 6 and produce keys "Days_Combined_DOW0" through
      // "Days_Combined_DOW6".
      report.put("Days_Combined_DOW" + DOW, ms.createDAYS(null, MicroStatDayFilter.getDOW(DOW), null));
    }

    //Volume (direction)
    report.put("Volume_Dir0_Total", Volume_Dir0_Total);
    // The direction 0 volumes are registered here, and the direction 1 volumes follow the same
    // layout.
    report.put("Volume_Dir0_Weekday", Volume_Dir0_Weekday);
    report.put("Volume_Dir0_Weekend", Volume_Dir0_Weekend);

    //ADT (direction)
    report.put("ADT_Dir0_Total", Volume_Dir0_Total.forADT());
    report.put("ADT_Dir0_Weekday", Volume_Dir0_Weekday.forADT());
    report.put("ADT_Dir0_Weekend", Volume_Dir0_Weekend.forADT());

    //Volume (direction)
    report.put("Volume_Dir1_Total", Volume_Dir1_Total);
    report.put("Volume_Dir1_Weekday", Volume_Dir1_Weekday);
    report.put("Volume_Dir1_Weekend", Volume_Dir1_Weekend);

    //ADT (direction)
    report.put("ADT_Dir1_Total", Volume_Dir1_Total.forADT());
    report.put("ADT_Dir1_Weekday", Volume_Dir1_Weekday.forADT());
    report.put("ADT_Dir1_Weekend", Volume_Dir1_Weekend.forADT());

    //******************************************************************************************************************************************************************    
    //Speed
    //******************************************************************************************************************************************************************    
    //Speed (Combined)
    SPEED Speed_Combined_Total = ms.createSPEED(null, null, null);
    // One SPEED object per direction-and-period pair backs its average, 85th-percentile and, for
    // combined traffic, maximum keys.
    SPEED Speed_Combined_Weekday = ms.createSPEED(null, MicroStatDayFilter.getWorkday(true), null);
    SPEED Speed_Combined_Weekend = ms.createSPEED(null, MicroStatDayFilter.getWorkday(false), null);

    //Speed (Direction->0)
    SPEED Speed_Dir0_Total = ms.createSPEED(MicroStatDirectionFilter.N_E, null, null);
    SPEED Speed_Dir0_Weekday = ms.createSPEED(MicroStatDirectionFilter.N_E, MicroStatDayFilter.getWorkday(true), null);
    SPEED Speed_Dir0_Weekend = ms.createSPEED(MicroStatDirectionFilter.N_E, MicroStatDayFilter.getWorkday(false), null);

    //Speed (Direction->1)
    SPEED Speed_Dir1_Total = ms.createSPEED(MicroStatDirectionFilter.S_W, null, null);
    SPEED Speed_Dir1_Weekday = ms.createSPEED(MicroStatDirectionFilter.S_W, MicroStatDayFilter.getWorkday(true), null);
    SPEED Speed_Dir1_Weekend = ms.createSPEED(MicroStatDirectionFilter.S_W, MicroStatDayFilter.getWorkday(false), null);

    //Put the initialized Microstats into the report
    report.put("SpeedAvg_Combined_Total", Speed_Combined_Total.forAVG());
    // The average-speed keys for combined traffic are registered here.
    report.put("SpeedAvg_Combined_Weekday", Speed_Combined_Weekday.forAVG());
    report.put("SpeedAvg_Combined_Weekend", Speed_Combined_Weekend.forAVG());

    // The average-speed keys for the N_E direction are registered here.
    report.put("SpeedAvg_Dir0_Total", Speed_Dir0_Total.forAVG());
    report.put("SpeedAvg_Dir0_Weekday", Speed_Dir0_Weekday.forAVG());
    report.put("SpeedAvg_Dir0_Weekend", Speed_Dir0_Weekend.forAVG());

    // The average-speed keys for the S_W direction are registered here.
    report.put("SpeedAvg_Dir1_Total", Speed_Dir1_Total.forAVG());
    report.put("SpeedAvg_Dir1_Weekday", Speed_Dir1_Weekday.forAVG());
    report.put("SpeedAvg_Dir1_Weekend", Speed_Dir1_Weekend.forAVG());

    // The 85th-percentile speed is derived from the same SPEED objects that give the averages.
    report.put("SpeedPct85_Combined_Total", Speed_Combined_Total.for85Percentile());
    report.put("SpeedPct85_Combined_Weekday", Speed_Combined_Weekday.for85Percentile());
    report.put("SpeedPct85_Combined_Weekend", Speed_Combined_Weekend.for85Percentile());

    // The 85th-percentile keys for the N_E direction are registered here.
    report.put("SpeedPct85_Dir0_Total", Speed_Dir0_Total.for85Percentile());
    report.put("SpeedPct85_Dir0_Weekday", Speed_Dir0_Weekday.for85Percentile());
    report.put("SpeedPct85_Dir0_Weekend", Speed_Dir0_Weekend.for85Percentile());

    // The 85th-percentile keys for the S_W direction are registered here.
    report.put("SpeedPct85_Dir1_Total", Speed_Dir1_Total.for85Percentile());
    report.put("SpeedPct85_Dir1_Weekday", Speed_Dir1_Weekday.for85Percentile());
    report.put("SpeedPct85_Dir1_Weekend", Speed_Dir1_Weekend.for85Percentile());

    // Maximum speed is registered for combined traffic only; no Dir0 or Dir1 maximum keys exist.
    report.put("SpeedMax_Combined_Total", Speed_Combined_Total.forMax());
    report.put("SpeedMax_Combined_Weekday", Speed_Combined_Weekday.forMax());
    report.put("SpeedMax_Combined_Weekend", Speed_Combined_Weekend.forMax());

    //******************************************************************************************************************************************************************
    //Volume, Class (combined)
    //******************************************************************************************************************************************************************
    //Report key should be Class_xx_Combined_Total   etc...
    for (int tc = 1; tc <= getMaxVClass(); tc++) {
//TC=1 is a class 1, etc...
      final VCLASS vclass = ms.createVCLASS(null, null, null, tc);

      // The loop gives one key set per class from 1 to 12, for example "Class_3_Combined_Weekday"
      // for class 3.
      report.put("Class_" + tc + "_Combined_Total", vclass);
      // A percentage is derived only for the Total class count; the weekday and weekend class
      // counts have no percentage key.
      report.put("ClassPct_" + tc + "_Combined_Total", vclass.forPCT());
      report.put("Class_" + tc + "_Combined_Weekday", ms.createVCLASS(null, MicroStatDayFilter.getWorkday(true), null, tc));
      report.put("Class_" + tc + "_Combined_Weekend", ms.createVCLASS(null, MicroStatDayFilter.getWorkday(false), null, tc));
    }

//******************************************************************************************************************************************************************
//Trucks
//******************************************************************************************************************************************************************    
    final TRUCKS Trucks_Combined_Total = ms.createTRUCKS(null, null, null);
    // Truck counts are combined across directions only.
    report.put("Trucks_Combined_Total", Trucks_Combined_Total);
    // The truck percentage comes from the same TRUCKS object as the total, so both share its
    // filters.
    report.put("TrucksPct_Combined_Total", Trucks_Combined_Total.forPCT());

    // The weekday and weekend truck counts have no percentage key.
    report.put("Trucks_Combined_Weekday", ms.createTRUCKS(null, MicroStatDayFilter.getWorkday(true), null));
    report.put("Trucks_Combined_Weekend", ms.createTRUCKS(null, MicroStatDayFilter.getWorkday(false), null));

    //******************************************************************************************************************************************************************    
    //ADT (by day of week)
    //******************************************************************************************************************************************************************
    for (int DOW = 0; DOW < 7; DOW++) {
//direction
      report.put("ADT_Dir0_DOW" + DOW, ms.createMOTORIZED(MicroStatDirectionFilter.N_E, MicroStatDayFilter.getDOW(DOW), null).forADT());
      // Each day of the week gets direction ADT keys from a fresh MOTORIZED count filtered to that
      // day.
      report.put("ADT_Dir1_DOW" + DOW, ms.createMOTORIZED(MicroStatDirectionFilter.S_W, MicroStatDayFilter.getDOW(DOW), null).forADT());

//combined
      report.put("ADT_Combined_DOW" + DOW, ms.createMOTORIZED(null, MicroStatDayFilter.getDOW(DOW), null).forADT());

//peak hour (combined)
      PEAKHOUR AM = ms.createPEAKHOUR(null, MicroStatDayFilter.getDOW(DOW), null, PeakPeriodEnum.AM);
      // The AM and PM peaks for combined traffic are kept in variables so that their time views
      // can be registered as well.
      PEAKHOUR PM = ms.createPEAKHOUR(null, MicroStatDayFilter.getDOW(DOW), null, PeakPeriodEnum.PM);
      String ID_AM = "PEAKHOURAM_Combined_DOW" + DOW;
      // Uses the key pattern "PEAKHOURAM_Combined_DOW" plus the day index.
      report.put(ID_AM, AM);
      String ID_PM = "PEAKHOURPM_Combined_DOW" + DOW;
      report.put(ID_PM, PM);
      String ID_AM_Time = "PEAKHOURAM_Combined_DOWTime" + DOW;
      // Time keys place "Time" before the digit, giving for example "PEAKHOURAM_Combined_DOWTime3"
      // rather than a "…DOW3Time" form.
      report.put(ID_AM_Time, AM.forTime());
      String ID_PM_Time = "PEAKHOURPM_Combined_DOWTime" + DOW;
      report.put(ID_PM_Time, PM.forTime());

//peak hour, direction
      String ID_AM0 = "PEAKHOURAM_Dir0_DOW" + DOW;
      // The direction peak hours register only their values and have no time keys.
      report.put(ID_AM0, ms.createPEAKHOUR(MicroStatDirectionFilter.N_E, MicroStatDayFilter.getDOW(DOW), null, PeakPeriodEnum.AM));

      String ID_PM0 = "PEAKHOURPM_Dir0_DOW" + DOW;
      report.put(ID_PM0, ms.createPEAKHOUR(MicroStatDirectionFilter.N_E, MicroStatDayFilter.getDOW(DOW), null, PeakPeriodEnum.PM));

      String ID_AM1 = "PEAKHOURAM_Dir1_DOW" + DOW;
      // The same AM and PM pair is built again for the S_W direction.
      report.put(ID_AM1, ms.createPEAKHOUR(MicroStatDirectionFilter.S_W, MicroStatDayFilter.getDOW(DOW), null, PeakPeriodEnum.AM));

      String ID_PM1 = "PEAKHOURPM_Dir1_DOW" + DOW;
      report.put(ID_PM1, ms.createPEAKHOUR(MicroStatDirectionFilter.S_W, MicroStatDayFilter.getDOW(DOW), null, PeakPeriodEnum.PM));
    }

  }

  public static int getMaxVClass() {
    // The label array has a null entry at index 0, so its length of 13 yields 12 classes.
    return VCLASS.length - 1;
  }

  public long getTotalHours() {
    // The duration is read from the survey period, the same StationStartStop that getSurveyPeriod
    // returns.
    return header.S.SR.getDurationHours();
  }

  public double getTotalDays() {
    // Divides by 24.0 so that partial days survive; for example, 180 hours gives 7.5 rather than
    // 7.
    return getTotalHours() / 24.0;
  }

  public int getSpeedlimitKph() {
    // Builds the limit from the station in kph units on each call.
    SpeedLimit SL = new SpeedLimit(header.S, EnumSpeedUnit.kph);
    // The cast truncates, so a nominal limit of 59.9 returns 59.
    return (int) (SL.getNominalLimitKph());
  }

  public StationStartStop getSurveyPeriod() {
    return header.S.SR;
  }

  /**
   * Records must arrive only after construction has finished, because the report and its class
   * rules are created in the constructor.
   */
  @Override
  public void accept(VehicleRec v) {

    // Forwards each record unchanged; filtering by direction, day and class is done by the
    // statistics inside the report.
    report().accept(v);
  }

  public String getDir(int index) {
    // Index 0 is the primary direction and index 1 is its opposite; any other index throws
    // ArrayIndexOutOfBoundsException.
    return dirs[index].getDescription();
  }

}
