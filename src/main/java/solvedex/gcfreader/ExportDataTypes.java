/*
 * Builds two ID-to-class tables of export types at construction and then hands out fresh exporter
 * instances from them. The constructor registers each built-in type. getAvailable instantiates
 * every registered class for a listing and merges in the exporters reported by GCFileExporter,
 * while newExporter creates the one exporter asked for. Registry hits in newExporter also bump a
 * per-ID entry in the application's recent settings through the nested CountExportFiles, and keys
 * unknown to both tables fall through to GCFileExporter. Both tables are keyed by the ID each
 * exporter reports, so a later registration under an ID already present replaces the earlier
 * class.
 */
package solvedex.gcfreader;

import solvedex.gcconvert.GCFileExporter;
import solvedex.gcf.export.FileExportInfo;
import solvedex.gcf.export.SolveDexExportFactory;
import solvedex.gcf.export.single.CSVTallies_SpeedClassExport;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.multi.Avg2AxleWeightByTemperatureByDate_Multi;
import solvedex.gcfreader.exports.multi.CSVPVR_DisplaySequenceExport_Multi;
import solvedex.gcfreader.exports.multi.CSVSpeedByHourDetailsExport_Multi;
import solvedex.gcfreader.exports.multi.DailyCoverage_CSV_Multi;
import solvedex.gcfreader.exports.multi.DailyScreenline_CSV_Multi;
import solvedex.gcfreader.exports.multi.DailyVolAndTrucks_Multi;
import solvedex.gcfreader.exports.multi.GeoServerStation_Multi;
import solvedex.gcfreader.exports.multi.HeaderExport_CSV_Multi;
import solvedex.gcfreader.exports.multi.HeaderExport_GeoJSON_Multi;
import solvedex.gcfreader.exports.multi.HeaderExport_JSON_Multi;
import solvedex.gcfreader.exports.multi.HeaderExport_KML_Multi;
import solvedex.gcfreader.exports.multi.HourlyClass_CSV_Multi;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.SQL_MultiFileExport;
import solvedex.gcfreader.exports.multi.SpeedVolTrucksEachChannelByHour_Multi;
import solvedex.gcfreader.exports.multi.Synchro_MultiFileExport;
import solvedex.gcfreader.exports.single.CSVAxleABHits;
import solvedex.gcfreader.exports.single.CSVPVR_SingleFileExport;
import solvedex.gcfreader.exports.single.CSVSpeedBinsByChannelExport;
import solvedex.gcfreader.exports.single.CSVSpeedByHourDetailsExport;
import solvedex.gcfreader.exports.single.CSVTallies_VolChannel;
import solvedex.gcfreader.exports.single.DailyScreenline_CSV_Single;
import solvedex.gcfreader.exports.single.HTMLTallies_SingleFileExport;
import solvedex.gcfreader.exports.single.JSON_SingleFileExport;
import solvedex.gcfreader.exports.single.MS2XML_SingleFileExport;
import solvedex.gcfreader.exports.single.QTDF_SingleFileExport;
import solvedex.gcfreader.exports.single.SQL_SingleFileExport;
import solvedex.gcfreader.exports.single.SpeedVolTrucksEachChannelByHour;
import solvedex.gcfreader.exports.single.TMG2016Motorized_AxleClass;
import solvedex.gcfreader.exports.single.TMG2016Motorized_SingleFileExport;
import solvedex.gcfreader.exports.single.TMG2016NonMotorized_SingleFileExport;
import solvedex.gcfreader.extensions.wellalin.TrafficServer_NewSurveyProject;
import solvedex.gcfreader.extensions.wellalin.TrafficServer_SiteXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

/**
 * Registry and factory for the export types of the file manager.
 *
 * <p>Maps export IDs to their implementing classes, split into single-file exports
 * ({@code single_system}) and multi-file exports ({@code multi_system}). Each class is
 * instantiated reflectively once to read its ID; classes that can't be loaded are skipped.
 * Further exporters can be added at runtime via {@link #addExternalExportType(FileExportInfo)}.
 *
 * <p>{@link #exportUsageComputer} counts how often each export has been created,
 * stored in the recent-settings store.
 *
 * @see FileExportInfo
 * @see SingleFileExport
 * @see MultiFileExport
 */
public class ExportDataTypes {

    /**
     * Owning application; CountExportFiles reaches the application config through this field to
     * read and bump usage entries.
     */
    private final GCFReaderApplication parent;
    /**
     * Maps IDs to classes whose instances implement SingleFileExport; a class that also implements
     * MultiFileExport is entered in multi_system as well, so one class can sit in both tables.
     */
    private HashMap<String, Class> single_system = new HashMap<String, Class>();
    private HashMap<String, Class> multi_system = new HashMap<String, Class>();

    /**
     * Registration order only matters when two classes report the same ID, because HashMap.put
     * keeps the one registered last. Types given as class literals must be present at compile
     * time. Types given by fully qualified name are resolved at runtime with Class.forName, so a
     * name whose class is absent goes to cantLoad and is left out of both tables.
     */
    public ExportDataTypes(GCFReaderApplication app) {
        parent = app;
        addSystemExportType(CSVPVR_SingleFileExport.class);
        addSystemExportType(CSVSpeedBinsByChannelExport.class);
        addSystemExportType("solvedex.gcfreader.exports.single.CSVTallies_SingleFileExportGCFM");
        addSystemExportType(CSVTallies_SpeedClassExport.class);
        addSystemExportType("solvedex.gcfreader.exports.single.CSVPVR_DisplaySequenceExport");
        addSystemExportType("solvedex.gcfreader.exports.single.MicroStatsSingleFileExport");
        addSystemExportType(CSVAxleABHits.class);
        addSystemExportType(CSVTallies_VolChannel.class);
        addSystemExportType(CSVSpeedByHourDetailsExport.class);
        addSystemExportType(DailyScreenline_CSV_Single.class);
        addSystemExportType(JSON_SingleFileExport.class);
        addSystemExportType(QTDF_SingleFileExport.class);
        addSystemExportType(MS2XML_SingleFileExport.class);
        addSystemExportType(SpeedVolTrucksEachChannelByHour.class);
        addSystemExportType(HTMLTallies_SingleFileExport.class);
        addSystemExportType("solvedex.gcfreader.exports.single.TemporoGraphicalSingleExport");
        addSystemExportType("solvedex.gcfreader.exports.single.MTE_SpeedStatisticsReport");
        addSystemExportType("solvedex.gcfreader.exports.single.MTECompatibleSurvey_Excel_Export");
        addSystemExportType("solvedex.gcfreader.exports.single.EclipseSumo_IndVehsExport");
        addSystemExportType("solvedex.gcfreader.extensions.goldenplains.GPTrafficSummaryReportExportSingle");
        addSystemExportType("solvedex.gcfreader.extensions.goldenplains.GPTrafficSummaryReportExportMulti");
        addSystemExportType(SQL_SingleFileExport.class);
        addSystemExportType(TMG2016Motorized_SingleFileExport.class);
        addSystemExportType(TMG2016Motorized_AxleClass.class);
        addSystemExportType(TMG2016NonMotorized_SingleFileExport.class);
        addSystemExportType("solvedex.gcfreader.extensions.traffictech.TrafficTechTMCReportExport");
        addSystemExportType("solvedex.gcfreader.extensions.nps.VolumeDataGridExcel");
        addSystemExportType("solvedex.gcfreader.exports.single.GCFProjectExport");
        addSystemExportType("solvedex.gcfreader.exports.single.VehicleCoordinate_GeoJSONExport");
        addSystemExportType("solvedex.gcfreader.extensions.vicroads.VRSurveySubmittal");

        addSystemExportType("solvedex.gcfreader.exports.multi.MicroStats_Multi");
        addSystemExportType("solvedex.gcfreader.exports.multi.GCIntersection_Excel_Export_Multi");
        addSystemExportType(TrafficServer_NewSurveyProject.class);
        addSystemExportType(TrafficServer_SiteXML.class);
        addSystemExportType("solvedex.gcfreader.extensions.metrocount.MTExecSIT_MultiFileExport");
        addSystemExportType(Synchro_MultiFileExport.class);
        addSystemExportType("solvedex.gcfreader.exports.multi.WIMQualityReport_CSV_Multi");
        addSystemExportType(CSVSpeedByHourDetailsExport_Multi.class);
        addSystemExportType(HeaderExport_JSON_Multi.class);
        addSystemExportType(HeaderExport_GeoJSON_Multi.class);
        addSystemExportType(DailyScreenline_CSV_Multi.class);
        addSystemExportType("solvedex.gcfreader.extensions.shoalhaven.DailyScreenline_Excel_Multi");
        addSystemExportType("solvedex.gcfreader.extensions.nsw.TfSNSWExportWIM");
        addSystemExportType("solvedex.gcfreader.extensions.nsw.TfSNSWExportWIM_Multi");
        addSystemExportType("solvedex.gcfreader.extensions.whitehorse.WhitehorseMidblockSurveyPrinter");
        addSystemExportType("solvedex.gcfreader.extensions.whitehorse.WhitehorseMidblockSurvey_Multi");
        addSystemExportType("solvedex.gcfreader.extensions.vicroads.ALCAMPedCrossingFormat");
        addSystemExportType("solvedex.gcfreader.extensions.vicroads.schoolcrossings.VicDOTPSchoolCrossingHighestPeak_Multi");
        addSystemExportType("solvedex.gcfreader.extensions.vicroads.schoolcrossings.VicDOTPSchoolCrossingHighestPeak_Single");
        addSystemExportType("solvedex.gcfreader.extensions.vicroads.schoolcrossings.VicDOTPSchoolCrossingRawData_Multi");
        addSystemExportType("solvedex.gcfreader.extensions.vicroads.schoolcrossings.VicDOTPSchoolCrossingRawData_Single");
        addSystemExportType("solvedex.traffic.formats.operators.usa.TMG2022MicromobilityStationExport");
        addSystemExportType("solvedex.traffic.formats.operators.usa.TMG2022MicromobilityCountExport");
        addSystemExportType("solvedex.gcfreader.extensions.wellalin.PeekStreeterPRNExport");
        addSystemExportType(HourlyClass_CSV_Multi.class);
        addSystemExportType(SpeedVolTrucksEachChannelByHour_Multi.class);
        addSystemExportType(DailyVolAndTrucks_Multi.class);
        addSystemExportType(DailyCoverage_CSV_Multi.class);
        addSystemExportType(HeaderExport_CSV_Multi.class);
        addSystemExportType(HeaderExport_KML_Multi.class);
        addSystemExportType(GeoServerStation_Multi.class);
        addSystemExportType(SQL_MultiFileExport.class);
        addSystemExportType("solvedex.gcfreader.exports.multi.SpeedDistributionCSV_Multi");
        addSystemExportType("solvedex.gcfreader.exports.multi.MTE_SpeedStatisticsReport_Multi");
        addSystemExportType("solvedex.gcfreader.exports.multi.MTECompatibleSurvey_ZIP_Multi");
        addSystemExportType("solvedex.gcfreader.exports.multi.SpeedVehicleComparisonCSV_Multi");
        addSystemExportType("solvedex.gcfreader.exports.multi.TAPSSurveyExport_Multi");
        addSystemExportType("solvedex.gcfreader.exports.multi.TUPIStations_Multi");
        addSystemExportType("solvedex.gcfreader.exports.multi.WIMCalCSV_Multi");
        addSystemExportType(CSVPVR_DisplaySequenceExport_Multi.class);
        addSystemExportType(Avg2AxleWeightByTemperatureByDate_Multi.class);
        addSystemExportType("solvedex.gcfreader.exports.single.TAPSSurveyExport");
        addSystemExportType("solvedex.gcfreader.exports.single.SpeedAndGapStatsAtIntersectionExport");
        addSystemExportType("solvedex.gcfreader.exports.single.SpeedStatsPerVehicleClassExport");
        addSystemExportType("solvedex.gcfreader.exports.single.VehicleSubtitlesExport");

        addSystemExportType("solvedex.gcfreader.exports.single.BikePedComparisonExport");
        addSystemExportType("solvedex.gcfreader.exports.single.GCIntersection_Excel_Export");
        addSystemExportType("solvedex.gcfreader.exports.single.VehicleTagsExport");
        addSystemExportType("solvedex.gcfreader.exports.single.TXTViperMRWA_SingleFileExport");
        addSystemExportType("solvedex.gcfreader.exports.multi.ExportProjectWorkbench");
        addSystemExportType("solvedex.gcfreader.exports.multi.ExportProjectWorkbenchCSV");
        addSystemExportType("solvedex.gcfreader.exports.multi.ExportProjectTimelinesCSV");
        addSystemExportType("solvedex.gcfreader.exports.multi.ExportProjectPhotosHTML");
        addSystemExportType("solvedex.gcfreader.exports.multi.ExportErrorFilesCSV");
        addSystemExportType("solvedex.gcfreader.exports.multi.ExportProjectWorkbenchStationIDs");
        addSystemExportType("solvedex.gcfreader.exports.multi.SpeedAndGapStatsAtIntersection_Multi");
    }

    /**
     * Registers the class of an already built exporter under the ID it reports, overwriting any
     * system entry with that ID. Only the class is kept, so getAvailable and newExporter later
     * build new instances through its public no-argument constructor, and the instance passed in
     * is never handed out. An object implementing neither interface is ignored.
     */
    public void addExternalExportType(FileExportInfo fi) {
        if (fi instanceof SingleFileExport) {
            single_system.put(fi.getId(), fi.getClass());
        }
        if (fi instanceof MultiFileExport) {
            multi_system.put(fi.getId(), fi.getClass());
        }
    }

    /**
     * Creates one throwaway instance through the no-argument constructor just to learn its ID,
     * then files the class under that ID in single_system, multi_system or both, depending on the
     * interfaces the instance implements. An instance implementing neither interface is discarded
     * without being registered. Any Exception thrown while instantiating or reading the ID, such
     * as a missing accessible constructor or a failing constructor, sends the class name to
     * cantLoad instead of propagating.
     */
    private void addSystemExportType(Class FileExportInfoClass) {
        try {
            Object fi = FileExportInfoClass.newInstance();
            if (fi instanceof SingleFileExport) {
                SingleFileExport sef = (SingleFileExport) fi;
                single_system.put(sef.getId(), FileExportInfoClass);
            }
            if (fi instanceof MultiFileExport) {
                MultiFileExport mfe = (MultiFileExport) fi;
                multi_system.put(mfe.getId(), FileExportInfoClass);
            }
        } catch (Exception e) {
            cantLoad(FileExportInfoClass.getName());
        }
    }
    /**
     * Resolves the name with Class.forName, which also initializes the class; a
     * ClassNotFoundException or any other Exception goes to cantLoad, so a missing optional
     * exporter simply drops out of the lists.
     */
    private void addSystemExportType(String className) {
        try {
            Class cls = Class.forName(className);
            addSystemExportType(cls);
        } catch (Exception e) {
            cantLoad(className);
        }
    }

    private void handleError(Throwable e) {
        e.printStackTrace();
    }

    private void cantLoad(String className) {
    }

    /**
     * Java runs field initializers before the constructor body, so this counter already exists
     * when the first export type is registered. It is exposed as a Function so callers can read,
     * per export ID, the setting that newExporter bumps.
     */
    public final CountExportFiles exportUsageComputer = new CountExportFiles(this);

    /**
     * Holds no counts of its own; every read and write goes to the integer entries of the
     * application's systemRecentSettings, under a key derived from the export ID.
     */
    static class CountExportFiles implements Function<String, Integer> {

        private final ExportDataTypes parent;

        private CountExportFiles(ExportDataTypes owner) {
            this.parent = owner;
        }

        /**
         * Lowercasing makes the entries case-insensitive: "CSV_PVR" and "csv_pvr" both map to the
         * setting "export-csv_pvr".
         */
        private String toRecentSettingKey(String key) {
            return "export-" + key.toLowerCase();
        }

        /**
         * Bumps the stored entry through incInt; any exception from the settings store propagates
         * to newExporter.
         */
        protected void inc(String key) throws Exception {
            parent.parent.config.systemRecentSettings.incInt(toRecentSettingKey(key));
        }

        /**
         * Returns whatever the settings store's getInt yields for the derived key.
         */
        @Override
        public Integer apply(String key) {
            return parent.parent.config.systemRecentSettings.getInt(toRecentSettingKey(key));
        }

    }

    /**
     * Builds a new list with fresh instances on every call. Every single-file class comes first,
     * then the GCFileExporter entries whose isSingleOrMulti() is true, then every multi-file
     * class. Within each table the order follows HashMap iteration, which is unspecified, and a
     * class registered in both tables appears twice.
     */
    public List<FileExportInfo> getAvailable(String orderType) {
        ArrayList<FileExportInfo> fi = new ArrayList<FileExportInfo>();
        for (Class sfe : single_system.values()) {
            try {
                // getConstructor() only finds a public no-argument constructor; any Throwable,
                // including errors, skips that entry instead of aborting the whole listing.
                fi.add( (FileExportInfo) sfe.getConstructor().newInstance() );
            } catch (Throwable th) {
                if (sfe != null) {
                    cantLoad(sfe.getName());
                }
            }
        }
        // An exception from GCFileExporter.getAll or its iteration is swallowed so the registry
        // entries still come back; exporters added before the exception stay in the list.
        try {
            for (FileExportInfo toInfo : GCFileExporter.getAll(true)) {
                if (toInfo.isSingleOrMulti()) {
                    fi.add(toInfo);
                }
            }
        } catch (Exception e) {
        }
        // As with single-file classes, any Throwable while constructing a multi-file class skips
        // just that class.
        for (Class mfe : multi_system.values()) {
            try {
                mfe.getConstructor().newInstance();
                fi.add((MultiFileExport) mfe.newInstance());
            } catch (Throwable th) {
                if (mfe != null) {
                    cantLoad(mfe.getName());
                }
            }
        }
        return fi;
    }

    /**
     * Looks the key up in single_system first, so an ID present in both tables yields the
     * single-file class. A registry hit is built through the public no-argument constructor and
     * only then counted, so a failing constructor leaves the setting untouched. If inc throws, the
     * exception propagates and the new instance is dropped. Keys found in neither table are passed
     * to GCFileExporter.newExportSingle and wrapped together with the key in a
     * SolveDexExportSingleFileExportInfo; that path does not touch the usage setting.
     */
    public FileExportInfo newExporter(String exportKey) throws Exception {
        Class result = single_system.get(exportKey);
        if (result == null) {
            result = multi_system.get(exportKey);
        }
        if (result != null) {
            Object fi = result.getConstructor().newInstance();
            // Reached only after construction succeeded; for example, newExporter("CSV_PVR") bumps
            // the setting "export-csv_pvr".
            exportUsageComputer.inc(exportKey);
            return (FileExportInfo) fi;
        }
        SolveDexExportFactory.SolveDexExportSingle single = GCFileExporter.newExportSingle(exportKey);
        GCFileExporter.SolveDexExportSingleFileExportInfo fi = new GCFileExporter.SolveDexExportSingleFileExportInfo(exportKey, single);
        return fi;
	}

}
