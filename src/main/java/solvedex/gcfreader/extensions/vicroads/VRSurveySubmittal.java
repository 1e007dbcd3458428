/*
 * Exports raw count files as one zipped VicRoads TIS delivery. doExport reads the user parameters
 * into VRSurveySubmittalInputs. It then walks the input files, builds a TIS_IDs for each and calls
 * oneIND or oneMC according to the survey type. Those methods append NOTES, SURVEY and GPS lines
 * to lists shared in one FilesForDataType, and write a per-file IND or MC data file into a
 * subfolder named after the survey type. When the loop ends, zipComplete writes the three
 * accumulated files, zips every registered output and deletes the loose copies. The site number
 * comes from HowToGetSTAT, either the method the user picked or a fixed trial order.
 */
package solvedex.gcfreader.extensions.vicroads;

import com.caldelin.wim.wellalin.WellalinPRNData;
import com.wellalin.traffic.common.AxleGroupClassifier;
import com.wellalin.traffic.common.Vehicle;
import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.Zipper;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam.FileExportParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.relayapi.DeliveryMetaData;
import solvedex.relayapi.DeliveryMetaDataIO;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;
import solvedex.traffic.formats.operators.aus.Austroads2023Classifier;

import gov.vicroads.tis.TIS_DataRecord;
import gov.vicroads.tis.TIS_FileTypes;
import gov.vicroads.tis.TIS_GPS_IND_Rec;
import gov.vicroads.tis.TIS_NOTES_IND_Rec;
import gov.vicroads.tis.TIS_PV_Rec;
import gov.vicroads.tis.TIS_SURVEY_IND_Rec;
import gov.vicroads.tis.TIS_SurveyType;
import gov.vicroads.traffic.submittal.report.TIS_GPS;
import gov.vicroads.traffic.submittal.report.TIS_NOTES;
import gov.vicroads.traffic.submittal.report.TIS_SURVEYS;
import gov.vicroads.traffic.tis.TIS_DataRecordFormats;
import gov.vicroads.traffic.tis.TIS_FilenameFactory;
import gov.vicroads.traffic.tis.TIS_FilenameFactory.TIS_FilenameConvention;
import gov.vicroads.traffic.tis.TIS_ManualCountsFileWriter;
import gov.vicroads.traffic.tis.TIS_VehicleFileWriter;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;
import java.util.function.ToIntFunction;

/**
 * GCF extension to produce a TIS_DATA_REQUEST delivery including relevant files:
 * exports of the observations associated with the GPS, NOTES and SURVEY records.
 */
public class VRSurveySubmittal extends MultiFileExport {

	@Override
	public String getId() {
		return "vr_tis2020";
    }

    @Override
    public String getDescription() {
        return "Vic DTP Traffic and Transport Information";
    }

	@Override
	public String getOrigin() {
		return WKExportOriginEnum.VicDTP.getTitle();
	}

    @Override
    public String getExt() {
        // The extension matches the zip archive that zipComplete builds and doExport returns.
        return WKFileExportFormatEnum.zip.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }

    @Override
    public List<FileExportParam> getParamsOptions() {
        // Defaults come from a fresh inputs object, so the values offered in the dialog match the
        // fallbacks that setFrom uses when a parameter is absent.
        VRSurveySubmittalInputs defaultInputs = new VRSurveySubmittalInputs();
        List<FileExportParam> result = new ArrayList<>();

        // Only IND and MC are offered, and these are the two survey types doExport branches on.
        FileExportParam st = FileExportParam
                .createAsEnum("st", "Survey Type", new Enum[] { TIS_SurveyType.IND, TIS_SurveyType.MC },
                        defaultInputs.ST);
        result.add(st);

        result.add(new FileExportParam("contractorid", Integer.class, "Contractor ID", defaultInputs.CONTRACTOR_ID));

        result.add(FileExportParam.createAsBoolean("addrho", "Include RHO value in IND", "Include", "Exclude", defaultInputs.addRHO));
        // This parameter has no default here. setFrom reads a missing value as "ar94" and builds a
        // classifier only when the value equals the Austroads 2023 name; any other value leaves
        // vehClassifier null, so GCF2IND uses default axle regrouping.
        FileExportParam vehicleclassifier = new FileExportParam("vehicleclassifier", String.class, "Vehicle classifier", null);
        result.add(vehicleclassifier);

        // A null default leaves howToGetStat null, which makes TIS_IDs try several sources in
        // order instead of using a single chosen one.
        FileExportParam htgs = FileExportParam
                .createAsEnum("stat", "Where to find the STAT number", HowToGetSTAT.values(), defaultInputs.howToGetStat);
        result.add(htgs);

        result.add(FileExportParam
                .createAsBoolean("inctimelessfiles", "Include Timeless files", "Include", "Exclude", defaultInputs.includeTimelessFiles));
        return result;
    }

    /**
     * inputs to the vicroads gcf extension
     */
    static class VRSurveySubmittalInputs {
        TIS_SurveyType ST = TIS_SurveyType.IND;
        int CONTRACTOR_ID = 0;
        boolean addRHO = true;
        boolean includeTimelessFiles = false;
        ObservationClassifier vehClassifier = null;
        HowToGetSTAT howToGetStat = null;
        /**
         * Taken from the project's client project ID; it is stamped on every record and used in
         * every output file name.
         */
        String TIS_DATA_REQUEST;

        private void setFrom(FileExportContext context) {
            // Enum valueOf throws IllegalArgumentException if the stored name is not IND or MC,
            // and that exception propagates out of doExport.
            ST = TIS_SurveyType.valueOf(context.getUserParam().getNamedValue("st", ST.name()));
            CONTRACTOR_ID = context.getUserParam().getNamedValue("contractorid", CONTRACTOR_ID);
            addRHO = context.getUserParam().getNamedValue("addrho", addRHO);
            includeTimelessFiles = context.getUserParam().getNamedValue("inctimelessfiles", includeTimelessFiles);

            String vehicleclasssifier = context.getUserParam().getNamedValue("vehicleclassifier", "ar94");
            if (vehicleclasssifier.equalsIgnoreCase(WKClassificationSystemName._austroads2023.getName())) {
                Austroads2023Classifier ar23Classifier = new Austroads2023Classifier();
                // The Austroads 2023 classifier is set up for road traffic before use;
                // vehClassifier is replaced only in this branch.
                ar23Classifier.options.isRoad = true; // assume road traffic
                vehClassifier = ar23Classifier;
            }

            String howToGetSTATStr = context.getUserParam().getNamedValue("stat", null);
            if (howToGetSTATStr != null) {
                // Only called for a non-null string; a name that is not an enum constant throws
                // IllegalArgumentException.
                howToGetStat = HowToGetSTAT.valueOf(howToGetSTATStr);
            }

            TIS_DATA_REQUEST = context.getProject().client.projectID;
        }
    }

    /**
     * This method handles the export of raw count data to a VicRoads TIS format.
     * It takes in a FileExportContext, an Iterable of MultiFileExportData, a File
     * representing the directory to write the export files to, and a MultiFileExportCallback
     * to provide updates on the progress of the export.
     *
     * @param context      a FileExportContext containing relevant information needed for export.
     * @param data         an Iterable of MultiFileExportData containing the data to be written to the export files.
     * @param toDir        a File representing the directory where the export files will be written.
     * @param callback     a MultiFileExportCallback used to provide updates on the progress of the export.
     * @return a File representing the output zip file containing all the export files.
     * @throws Exception if an error occurs while exporting the data.
     */
    @Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback)
            throws Exception {

        DeliveryMetaData meta = new DeliveryMetaData();
        VRSurveySubmittalInputs inputs = new VRSurveySubmittalInputs();
        inputs.setFrom(context);

        long time = System.currentTimeMillis();
        // DATE is the export day formatted as yyyyMMdd. It is shared by every data file suffix and
        // by the zip name, so all outputs of one run carry the same date.
        String DATE = RawFmtUtils.simpleDateFormat("yyyyMMdd").format(time);
        TIS_DataRecordFormats fmt = new TIS_DataRecordFormats();

        FilesForDataType FILES = new FilesForDataType(inputs.ST);
        // Per-file IND or MC outputs go into toDir/IND or toDir/MC. The NOTES, SURVEY and GPS
        // files are written directly into toDir later.
        FILES.outputDir = new File(toDir, inputs.ST.name());
        FILES.outputDir.mkdirs();

        // Progress is bytes done over context length, reported before the current file's size is
        // added. With length 1000 and file sizes 400 and 600, the updates are 0.0 and then 0.4.
        double totalDone = context.getLength();
        int countDone = 0;
        for (MultiFileExportData mfed : data) {
            callback.update(mfed.fileName.toString(), countDone / totalDone);
            countDone += mfed.fileSize;

            // Timeless files are skipped only after progress has advanced, so the progress
            // fraction still reaches their share.
            if (!inputs.includeTimelessFiles) {
                if (mfed.fileName.isTimeless()) {
                    continue;
                }
            }

            // A failure in one file is reported through callback.error and the loop continues. Any
            // NOTES, SURVEY or GPS lines appended before the failure stay in the shared lists.
            try {
                TIS_IDs TIS_ID = new TIS_IDs(mfed.header(), inputs.howToGetStat);
                TIS_ID.CONTRACTOR_ID = inputs.CONTRACTOR_ID;

                if (FILES.ST == TIS_SurveyType.IND) {
                    // Files with no observations (IND) or no tallies (MC) add nothing, not even
                    // NOTES, SURVEY or GPS lines.
                    if (mfed.data.numberOfObservations() > 0) {
                        // DATE is passed with a leading dot because oneIND and oneMC append it
                        // directly to the data file name.
                        oneIND(TIS_ID, inputs.TIS_DATA_REQUEST, "." + DATE, inputs.vehClassifier, inputs.addRHO, mfed, FILES, fmt);
                    }
                } else {
                    if (FILES.ST == TIS_SurveyType.MC) {
                        if (mfed.data.numberOfTallies() > 0) {
                            oneMC(TIS_ID, inputs.TIS_DATA_REQUEST, "." + DATE, mfed, FILES, fmt);
                        }
                    }

                }
            } catch (Exception ee) {
                callback.error(mfed.fileName.toString(), ee);
            }

        }

        for (MultiFileExportData data1 : data) {

        }
        for (MultiFileExportData data1 : data) {

        }
        // Reports 0.99 just before the final writing and zipping step.
        callback.update(FILES.outputDir.toString(), 0.99);
        FILES.zipComplete(meta, toDir, inputs.TIS_DATA_REQUEST, DATE);

        return FILES.outputZip;
    }

    /**
     * Collects output for one export run. The header-first line lists grow with each processed
     * file, and outputfiles registers everything to be zipped and then removed.
     */
    static class FilesForDataType {
        final TIS_SurveyType ST;
        File outputDir;
        File GPS_file;
        File NOTES_file;
        File SURVEY_file;
        final List<String> NOTES;
        final List<String> SURVEY;
        final List<String> GPS;
        File outputZip;
        /**
         * The keys are the files handed to Zipper and later deleted; every entry in this code is
         * put with a null value.
         */
        final Map<File, String> outputfiles = new HashMap<>();
        File deliveryMetaData;
        File RAWDATA_zipfile;

        /**
         * Deletes only the registered files. The META.PROPERTIES file is never put in outputfiles,
         * so this loop leaves it on disk.
         */
        private void deleteOutputFiles() {
            for (File f : outputfiles.keySet()) {
                f.delete();
            }
        }

        public FilesForDataType(TIS_SurveyType st) {
            ST = st;
            NOTES = new ArrayList<>();
            SURVEY = new ArrayList<>();
            GPS = new ArrayList<>();

            // Each list starts with its file-type header line, so a run in which every file is
            // skipped still writes three header-only files.
            NOTES.add(TIS_FileTypes.NOTES.getHeader(null));
            SURVEY.add(TIS_FileTypes.SURVEY.getHeader(null));
            GPS.add(TIS_FileTypes.GPS.getHeader(null));
        }

        private void zipComplete(DeliveryMetaData meta, File toDir, String TIS_DATA_REQUEST, String DATE) throws Exception {
            String EXT = "." + DATE;
            String _DATE = "_" + DATE;

            // Each accumulated list is written to toDir under the factory name plus ".yyyyMMdd",
            // then registered for zipping.
            GPS_file = new File(toDir, TIS_FilenameFactory.toGPSDataFile(ST, TIS_DATA_REQUEST) + EXT);
            CopyUtils.storeStrings(GPS, GPS_file);
            outputfiles.put(GPS_file, null);

            NOTES_file = new File(toDir, TIS_FilenameFactory.toContractorNotesFile(ST, TIS_DATA_REQUEST) + EXT);
            CopyUtils.storeStrings(NOTES, NOTES_file);
            outputfiles.put(NOTES_file, null);

            SURVEY_file = new File(toDir, TIS_FilenameFactory.toSurveyDataFile(ST, TIS_DATA_REQUEST) + EXT);
            CopyUtils.storeStrings(SURVEY, SURVEY_file);
            outputfiles.put(SURVEY_file, null);

            // The delivery metadata is stored as a properties file beside the other outputs in
            // toDir.
            deliveryMetaData = new File(toDir, "META.PROPERTIES");
            DeliveryMetaDataIO.store(meta, deliveryMetaData);

            RAWDATA_zipfile = new File(toDir, "RESULT_" + ST.name() + "_D" + TIS_DATA_REQUEST + "." + WKFileExportFormatEnum.zip.name());
            // The zip name is built from survey type, request and date; for example IND with
            // request "123" gives "IND_D123_yyyyMMdd.zip".
            outputZip = new File(toDir, ST.name() + "_D" + TIS_DATA_REQUEST + _DATE + "." + WKFileExportFormatEnum.zip.name());

            // Zipping must come before deleteOutputFiles, since the registered files are the zip's
            // source.
            Zipper.zip(outputfiles, outputZip);
            deleteOutputFiles();
        }

    }

    /**
     * Handles the IND data type, producing TIS_NOTES, TIS_SURVEYS, and TIS_GPS records and Outputs a .IND
     */
    private void oneIND(TIS_IDs TIS_ID, String TIS_DATA_REQUEST, String DATE, ObservationClassifier vehClassifier, boolean addRHO,
                        MultiFileExportData mfed, FilesForDataType FILES, TIS_DataRecordFormats fmt) throws Exception {
        // One NOTES, SURVEY and GPS line is produced per direction in the header's to-directions,
        // so a two-way site adds two lines to each list.
        List<ChannelDirEnum> dirs = new ArrayList<>();
        dirs.addAll(mfed.data.header.S.getToDirections());

        for (ChannelDirEnum locLeg : dirs) {
            TIS_NOTES_IND_Rec notes = TIS_NOTES.convertFromGCF(TIS_SurveyType.IND, mfed.data, locLeg);
            // assignTo sets SITE_XN_ROUTE, LOC_LEG for this direction and CONTRACTOR_ID; the
            // request id is set on each record separately.
            TIS_ID.assignTo(notes, locLeg);
            notes.TIS_DATA_REQUEST = TIS_DATA_REQUEST;
            FILES.NOTES.add(fmt.toString(notes));

            TIS_SURVEY_IND_Rec survey =
                    TIS_SURVEYS.convertFromGCF(TIS_SurveyType.IND, mfed.data, locLeg);
            TIS_ID.assignTo(survey, locLeg);
            survey.TIS_DATA_REQUEST = TIS_DATA_REQUEST;
            // Tube counts are labelled TUBE here, whereas oneMC labels its surveys as video camera
            // counts.
            survey.DS_METHOD = "TUBE";
            survey.SOFTWARE_FIRMWARE = "SOLVEDEX_" + GCFReaderApplication.VERSION;
            FILES.SURVEY.add(fmt.toString(survey));

            TIS_GPS_IND_Rec gps = TIS_GPS.convertFromGCF(TIS_SurveyType.IND, mfed.data, locLeg);
            TIS_ID.assignTo(gps, locLeg);
            gps.TIS_DATA_REQUEST = TIS_DATA_REQUEST;
            FILES.GPS.add(fmt.toString(gps));

        }

        // The IND file is created without a date and then renamed with the ".yyyyMMdd" suffix.
        File IND = GCF2IND(mfed.data, TIS_ID, TIS_DATA_REQUEST, addRHO, vehClassifier, FILES.outputDir);
        File IND_rename = new File(IND.getParentFile(), IND.getName() + DATE);
        // Earlier data files of this run stay on disk until zipping, so two inputs with the same
        // site and request collide. The second becomes "duplicate-1-<name>", the third
        // "duplicate-2-<name>", and so on.
        int duplicate = 1;
        while (IND_rename.exists()) {
            IND_rename = new File(IND.getParentFile(), "duplicate-" + duplicate + "-" + IND.getName() + DATE);
            duplicate++;
        }
        IND.renameTo(IND_rename);
        FILES.outputfiles.put(IND_rename, null);

    }

    private void oneMC(TIS_IDs TIS_ID, String TIS_DATA_REQUEST, String DATE, MultiFileExportData mfed, FilesForDataType FILES,
                       TIS_DataRecordFormats fmt) throws Exception {
        // Mirrors oneIND for manual counts: it uses the tally check made by doExport, MC record
        // conversion and GCF2MC instead of GCF2IND.
        List<ChannelDirEnum> dirs = new ArrayList<>();
        dirs.addAll(mfed.data.header.S.getToDirections());

        for (ChannelDirEnum locLeg : dirs) {
            TIS_NOTES_IND_Rec notes = TIS_NOTES.convertFromGCF(TIS_SurveyType.MC, mfed.data, locLeg);
            TIS_ID.assignTo(notes, locLeg);
            notes.TIS_DATA_REQUEST = TIS_DATA_REQUEST;
            FILES.NOTES.add(fmt.toString(notes));

            TIS_SURVEY_IND_Rec survey =
                    TIS_SURVEYS.convertFromGCF(TIS_SurveyType.MC, mfed.data, locLeg);
            TIS_ID.assignTo(survey, locLeg);
            survey.TIS_DATA_REQUEST = TIS_DATA_REQUEST;
            survey.DS_METHOD = "Video Camera";
            survey.SOFTWARE_FIRMWARE = "SOLVEDEX_" + GCFReaderApplication.VERSION;
            FILES.SURVEY.add(fmt.toString(survey));

            TIS_GPS_IND_Rec gps = TIS_GPS.convertFromGCF(TIS_SurveyType.MC, mfed.data, locLeg);
            TIS_ID.assignTo(gps, locLeg);
            gps.TIS_DATA_REQUEST = TIS_DATA_REQUEST;
            FILES.GPS.add(fmt.toString(gps));

        }

        File MC = GCF2MC(mfed.data, TIS_ID, TIS_DATA_REQUEST, FILES.outputDir);
        File MC_rename = new File(MC.getParentFile(), MC.getName() + DATE);
        int duplicate = 1;
        while (MC_rename.exists()) {
            MC_rename = new File(MC.getParentFile(), "duplicate-" + duplicate + "-" + MC.getName() + DATE);
            duplicate++;
        }
        MC.renameTo(MC_rename);
        FILES.outputfiles.put(MC_rename, null);

    }

    public static File GCF2IND(RawTrafficData data,
                               TIS_IDs TIS_ID, String TIS_DATA_REQUEST, boolean addRHO, ObservationClassifier reclassifier,
                               File outputDir) throws Exception {
        // The file name depends only on the request and site number, which is why callers must
        // handle several inputs that map to the same site.
        TIS_FilenameConvention fileName = TIS_FilenameFactory.getIndVehCounts(TIS_DATA_REQUEST, TIS_ID.SITE_XN_ROUTE());

        File result = new File(outputDir, fileName.getFilename());

        TIS_VehicleFileWriter writer = new TIS_VehicleFileWriter(TIS_ID.SITE_XN_ROUTE(), TIS_DATA_REQUEST, addRHO);
        PrintWriter out = new PrintWriter(result);

        try {
            // The header line is written with the addRHO flag, so the column layout stated in the
            // header matches how the writer was built.
            out.println(TIS_FileTypes.IND.getHeader(Boolean.toString(addRHO)));

            for (VehicleRec v : data.observations()) {
                // The channel is looked up per observation so that its destination direction can
                // set LOC_LEG and DIRECTION below.
                ChannelData cd = data.header.S.getChannel(v.channelID);
                Vehicle veh = WellalinPRNData.convertVehicle(v, data.header.S);
                VCRule vehClass = null;
                TIS_PV_Rec tisRec = null;
                // With a reclassifier, the record's CLASS is overwritten by the rule's class id.
                // Without one, axle groups are regrouped by the default classifier before
                // conversion, and the writer's own class is kept.
                if (reclassifier != null) {
                    vehClass = reclassifier.get(v);
                    tisRec = writer.toTISRec(veh);
                    tisRec.CLASS = vehClass.vehClassID();
                } else {
                    AxleGroupClassifier.getDefault().reGroup(veh);
                    tisRec = writer.toTISRec(veh);
                }
                // LOC_LEG comes from the channel's to1 direction through TIS_IDs, so north/east
                // and south/west vehicles get the two parsed leg numbers. DIRECTION is the first
                // character of that direction's short label.
                tisRec.LOC_LEG = TIS_ID.getNBLTS(cd.to1.getDir());
                tisRec.DIRECTION = cd.to1.getDir().shortLabel.charAt(0);

                out.println(writer.toString(tisRec));
            }

        } finally {
            // The PrintWriter is closed even on failure; writer.close runs only once every
            // observation has been written.
            out.close();
        }

        writer.close();

        return result;
    }

    public static File GCF2MC(RawTrafficData data,
                              TIS_IDs TIS_ID, String TIS_DATA_REQUEST,
                              File outputDir) throws Exception {

        TIS_FilenameConvention fileName = TIS_FilenameFactory.getMCFile(TIS_DATA_REQUEST, TIS_ID.SITE_XN_ROUTE());

        File result = new File(outputDir, fileName.getFilename());

        TIS_ManualCountsFileWriter writer = new TIS_ManualCountsFileWriter(TIS_ID.SITE_XN_ROUTE(), TIS_DATA_REQUEST);

        // Traffic-class-to-ITM conversion is plugged in as an identity mapping.
        writer.TC2ITM = new ConvertTC2ITM();

        CopyUtils.storeStrings(writer.toStrings(data, true), result);

        return result;
    }

    static class ConvertTC2ITM implements IntUnaryOperator {
        @Override
        public int applyAsInt(int TC) {
            return TC; // for highway, TC is the same as ITM; turns would need a map
        }
    }

    /**
     * Identifier numbers for the Vic TIS format. This class is used to convert the GCF project identifiers to the numbers that
     * VicRoads require for their delivery.
     */
    static class TIS_IDs {

        /**
         * Built from the header's site data; every identifier below is read through it.
         */
        private final ClientIdentifiers ci;

        private int tis_site_xn_route;

        /**
         * LOC_LEG number for north or east bound channels, parsed from the channel client location id.
         */
        public int NBLTS_pos;
        /**
         * LOC_LEG number for south or west bound channels, parsed from the channel client location id.
         */
        public int NBLTS_neg;

        /**
         * the CONTRACTOR_ID is unique to the contractor. this has no meaning in the raw Solvedex project.
         */
        public int CONTRACTOR_ID = 9999; // this is set later

        /**
         * The site number is resolved first and the leg numbers second, both from the same
         * ClientIdentifiers.
         */
        public TIS_IDs(RawTrafficDataHeader header, HowToGetSTAT howToGetStat) {
            ci = new ClientIdentifiers(header.S);

            initSITE_XN_ROUTE(howToGetStat);
            initNBLTS();
        }

        private void initNBLTS() {
            String _NBLTS_pos = ci.getChannelClientLocID_NorE();
            String _NBLTS_neg = ci.getChannelClientLocID_SorW();

            // A leg id that fails to parse (for example "A1", or null) is ignored, and the field
            // keeps its int default of 0.
            try {
                NBLTS_pos = Integer.parseInt(_NBLTS_pos);
            } catch (Exception ignore) {
            }

            try {
                NBLTS_neg = Integer.parseInt(_NBLTS_neg);
            } catch (Exception ignore) {
            }
        }

        private void initSITE_XN_ROUTE(HowToGetSTAT howToGetStat) {
            // An explicit choice is used as returned, even when it yields DEFAULT (-1). Only the
            // automatic path falls through several sources.
            if (howToGetStat != null) {
                tis_site_xn_route = howToGetStat.applyAsInt(ci);
                return;
            }
            HowToGetSTAT[] trialMethods = new HowToGetSTAT[] { HowToGetSTAT.tis_site_xn_route, HowToGetSTAT.assetid,
                    HowToGetSTAT.clientsurveyid };
            // The first source that does not return DEFAULT wins. For example, with no
            // tis_site_xn_route label and asset id "452", the result is 452.
            for (HowToGetSTAT tm : trialMethods) {
                int result = tm.applyAsInt(ci);
                if (result != HowToGetSTAT.DEFAULT) {
                    tis_site_xn_route = result;
                    return;
                }
            }

            // Reached only when all three trial methods return DEFAULT.
            tis_site_xn_route = 9999; // fallback when no method yields a number
        }

        public int SITE_XN_ROUTE() {
            return tis_site_xn_route;
        }

        public int getNBLTS(ChannelDirEnum dir) {
            // North and east directions map to NBLTS_pos; all other directions map to NBLTS_neg.
            return dir.isNorthOrEast() ? NBLTS_pos : NBLTS_neg;
        }

        public void assignTo(TIS_DataRecord target, ChannelDirEnum dir) {
            target.SITE_XN_ROUTE = SITE_XN_ROUTE();
            target.LOC_LEG = getNBLTS(dir);
            target.CONTRACTOR_ID = CONTRACTOR_ID;
        }
    }

    /**
     * Each constant reads one source of the site number from ClientIdentifiers and returns DEFAULT
     * when that source gives no usable integer.
     */
    enum HowToGetSTAT implements ToIntFunction<ClientIdentifiers> {
        tis_site_xn_route {
            @Override
            public int applyAsInt(ClientIdentifiers ci) {
                // The station label lookup is given DEFAULT as its fallback value.
                return ci.S().SL.getOtherSystemStationLabel("tis_site_xn_route", DEFAULT);
            }

        }, assetid {
            @Override
            public int applyAsInt(ClientIdentifiers ci) {
                // A missing or non-numeric asset id returns DEFAULT instead of throwing, so the
                // trial order can move on to the next source.
                try {
                    return Integer.parseInt(ci.getAssetID());
                } catch (Exception e) {
                    return DEFAULT;
                }
            }
        }, clientsurveyid {
            @Override
            public int applyAsInt(ClientIdentifiers ci) {
                try {
                    String result = ci.getSurveyID();
                    return Integer.parseInt(result);
                } catch (Exception e) {
                    return DEFAULT;
                }
            }
        };

        /**
         * This sentinel is compared in initSITE_XN_ROUTE, so a real identifier equal to -1 cannot
         * be told apart from "not found".
         */
        static int DEFAULT = -1;
    }
}
