/*
 * Runs Culway weigh-in-motion calibration from a properties file, using the factors steer, nlp,
 * sens, inf and det. A run type chosen by name loads the properties, switches the default time
 * zone to GMT for the run, and calls one of three paths. prepareCRD reads known vehicles from a
 * CRD file and builds an observation from the given factors. doOnce applies fixed factors to the
 * strain records listed in the properties. culibrate searches between a min and a max factor set.
 * doOnce and culibrate take out records whose status is not true, compute on the rest, put those
 * records back at their old indexes, and always write a report through the shared
 * CulibratorOutputWriter.
 */
package com.caldelin.wim.culway.calibration;

import com.caldelin.wim.culway.CRDReader;
import com.caldelin.wim.culway.CRDVehicleRec;
import com.caldelin.wim.culway.CulwayCalibrationFactors;
import com.wellalin.traffic.common.LoggingPosition;
import com.wellalin.traffic.common.TrafficMonitoringStation;
import com.wellalin.traffic.common.Vehicle;
import com.wellalin.traffic.common.VehicleList;
import com.wellalin.traffic.common.VehicleXMLParser;
import com.wellalin.traffic.filters.VehicleConsumer;
import com.vaultagemedia.apputils.ConsoleApplication;
import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.TProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class Culibrator {

    public static final String VERSION = "2.0";
    public static final int BUILD = 20;

    /**
     * A new Culibrator is built for each execute call, so this writer is used by one run only.
     */
    private final CulibratorOutputWriter output = new CulibratorOutputWriter();

    private double assertDouble(String value) throws Exception {
        return Double.parseDouble(value);
    }

    /**
     * A missing, empty or unparsable value is passed, with the property name, to
     * ThrowException.incorrectInput; the return of 0 is reached only if that call returns without
     * throwing.
     */
    private static double assertDouble(Properties props, String param) throws Exception {
        String value = props.getProperty(param);
        if (value == null) {
            ThrowException.incorrectInput(param);
        }
        if (value.length() == 0) {
            ThrowException.incorrectInput(param);
        }
        try {
            return Double.parseDouble(value);
        } catch (Exception ex) {
            ThrowException.incorrectInput(param);
            return 0;
        }

    }

    /**
     * Same checks as assertDouble, but for int: for example "12.5" fails Integer.parseInt and is
     * reported under the property name.
     */
    private int assertInt(Properties props, String param) throws Exception {
        String value = props.getProperty(param);
        if (value == null) {
            ThrowException.incorrectInput(param);
        }
        if (value.equals("")) {
            ThrowException.incorrectInput(param);
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            ThrowException.incorrectInput(param);
            return 0;
        }

    }

    /**
     * With MINMAX "min" the keys read are steer_min, nlp_min, sens_min and inf_min; with null they
     * are plain steer, nlp, sens and inf.
     */
    protected static CulwayCalibrationFactors getCalFactors(Properties props, String MINMAX) throws Exception {

        final String suffix = MINMAX != null ? ("_" + MINMAX) : "";

        CulwayCalibrationFactors ccf = new CulwayCalibrationFactors();

        ccf.setSteerFactor(assertDouble(props, "steer" + suffix));
        ccf.setNonLinearPower(assertDouble(props, "nlp" + suffix));
        ccf.setSensitivity(assertDouble(props, "sens" + suffix));
        ccf.setInfluenceLength(assertDouble(props, "inf" + suffix));

        // det has no suffix, so the min and max sets built from one property file always share a
        // single detector spacing.
        ccf.setDetectorSpacing(assertDouble(props, "det"));

        return ccf;
    }

    /**
     * Known vehicles come from vehfile; each property strainN for N from 1 to numvehs becomes a
     * CRDVehicleRec, and the record at list index i is paired with known vehicle i.
     */
    private void doOnce(Properties props, File vehfile, MethodOfReadingKnownVehicle getKnownVehicles) throws Exception {

        List<Integer> recIdsNotConsidered = new ArrayList<>();

        Exception error = null;
        VehicleList knownvehicles = null;
        CulwayCalibrationObservation result = null;

        CulwayCalibrator cc = new CulwayCalibrator();

        CulwayCalibrationFactors ccf = getCalFactors(props, null);

        try {
            knownvehicles = getKnownVehicles.get(vehfile, ccf);

            // Any optimisetype other than "gvm" selects false; if the property is missing, this
            // line throws, and the catch below turns that into the report's error message.
            boolean optimise_on_grossmass = props.getProperty("optimisetype").equals("gvm");
            int numvehs = Integer.parseInt(props.getProperty("numvehs"));

            //build the crd rec that represents the current vehicle

            ArrayList<CRDVehicleRec> rawvehicles = new ArrayList<>();
            // Property keys are 1-based while recIdsNotConsidered holds 0-based list indexes, so
            // status3=false records index 2.
            for (int i = 1; i < (numvehs + 1); i++) {
                try {
                    CRDVehicleRec crdrec = new CRDVehicleRec(props.getProperty("strain" + i));
                    rawvehicles.add(crdrec);
                } catch (Exception ex) {
                    ThrowException.strainInputError(ex, i, props.getProperty("strain" + i));
                }


                try {
                    // Boolean.valueOf gives false for null and for anything but "true" in any
                    // case, so a vehicle with no statusN property is also left out.
                    boolean considerVehicle = Boolean.valueOf(props.getProperty("status" + i));
                    if (!considerVehicle) {
                        recIdsNotConsidered.add(i - 1);
                    }
                } catch (Exception ex) {
                }

            }

            VehicleList unwantedKnownVehicles = new VehicleList();
            List<CRDVehicleRec> unwantedRawVehicles = new ArrayList<>();
            // Ids are added in ascending order by the loop above, which removeUnwantedRecords
            // needs for its index shift.
            removeUnwantedRecords(knownvehicles, rawvehicles, unwantedKnownVehicles, unwantedRawVehicles, recIdsNotConsidered);

            debug(rawvehicles.size() + " vehicle records considered");

            result = cc.doOnce(optimise_on_grossmass, knownvehicles, rawvehicles, ccf);

            // Putting the excluded records back makes the known, calculated and raw lists line up
            // again with the original strainN numbering.
            replaceUnwantedRecords(knownvehicles, result.getCalcVehicles(), result.getCRDRecs(), unwantedKnownVehicles, unwantedRawVehicles, recIdsNotConsidered);

            // Each calculated vehicle takes time and speed from the known vehicle at the same
            // index, which relies on both lists having equal length and order after reinsertion.
            for (int i = 0; i < knownvehicles.size(); i++) {
                result.getCalcVehicles().getVehicle(i).setTime(knownvehicles.getVehicle(i).getTime());
                result.getCalcVehicles().getVehicle(i).setSpeed(knownvehicles.getVehicle(i).getSpeed());
            }

        } catch (Exception ex) {
            error = ex;
        }

        // The report is written even after a failure; knownvehicles or result may then still be
        // null.
        final String outputfile = props.getProperty("outputfile");
        output.writeOutput(new File(outputfile), knownvehicles, result, cc, (error != null ? error.getMessage() : null));
        debug("success");
    }

    /**
     * The prepare run needs crdfile, outputfile and the unsuffixed factors, and takes its known
     * vehicles from the CRD file itself.
     */
    private void prepareCRD(Properties props) throws Exception {

        String crdfile = props.getProperty("crdfile");
        String outputHTML = props.getProperty("outputfile");

        CulwayCalibrationFactors ccf = getCalFactors(props, null);

        prepareCRD(new File(crdfile), new File(outputHTML), ccf, MethodOfReadingKnownVehicle.fromcrd);
    }

    /**
     * Builds the property set the prepare run reads; both file paths are stored as absolute paths.
     */
    public static Properties createProperties(File crdFile, File outputFile, double steer, double nlp, double sens, double inf, double det) {

        Properties result = new Properties();
        result.setProperty("crdfile", crdFile.getAbsolutePath());
        result.setProperty("outputfile", outputFile.getAbsolutePath());
        result.setProperty("steer", Double.toString(steer));
        result.setProperty("nlp", Double.toString(nlp));
        result.setProperty("sens", Double.toString(sens));
        result.setProperty("inf", Double.toString(inf));
        result.setProperty("det", Double.toString(det));
        return result;

    }

    /**
     * Known vehicles come from getKnownVehicles, and the raw records from a second read of the
     * same file; _CRDVehicleRecList keeps only records with more than one axle, the same rule
     * _CulibratorConsumer applies to vehicles, so the two lists are compared index by index.
     */
    private void prepareCRD(File crdFile, File outputHTML, CulwayCalibrationFactors ccf, MethodOfReadingKnownVehicle getKnownVehicles) throws Exception {

        CulwayCalibrationObservation obs = null;

        CulwayCalibrator cc = new CulwayCalibrator();

        Exception error = null;

        try {
            VehicleList knownVehicles = getKnownVehicles.get(crdFile, ccf);
            cc.setNumberOfVehicles(knownVehicles.size());

            CRDReader.CRDFileData rawvehsDataFile = CRDReader.read(crdFile.getAbsolutePath(), null);

            _CRDVehicleRecList rawvehs = new _CRDVehicleRecList();

            rawvehs.addAll(rawvehsDataFile.vehicles);

            //Produce an observation without calibrating anything... e.g. steer factor for initial values.
            obs = new CulwayCalibrationObservation(knownVehicles, rawvehs.all(), ccf);

            final int NUMBER_OF_KNOWN_VEHS = knownVehicles.size();

            for (int i = 0; i < NUMBER_OF_KNOWN_VEHS; i++) {
                final Vehicle knownVehicle = knownVehicles.getVehicle(i);
                final Vehicle calcVehicle = obs.getCalcVehicles().getVehicle(i);

                calcVehicle.setTime(knownVehicle.getTime());
                calcVehicle.setSpeed(knownVehicle.getSpeed());
            }

        } catch (Exception ex) {
            error = ex;
        }

        // If the failure happened before the observation existed there is nothing to report, so
        // the error is rethrown; a later failure is only passed to the writer as a message.
        if (obs == null) {
            throw error;
        }

        // The calculated vehicles are passed in the known-vehicles position of writeOutput.
        output.writeOutput(outputHTML, obs.getCalcVehicles(), obs, cc, (error != null ? error.getMessage() : null));

        debug("success");

    }

    private void culibrate(File propFile, String vehfile) throws Exception {
        debug("Culibrating: " + propFile.getAbsolutePath());

        Properties props = CopyUtils.loadProperties(propFile);

        CulwayCalibrationFactors minFactors = getCalFactors(props, "min");
        CulwayCalibrationFactors maxFactors = getCalFactors(props, "max");
        double detectorspacing = assertDouble(props, "det");

        culibrate(props, minFactors, maxFactors, detectorspacing, MethodOfReadingKnownVehicle.xmlvehiclefile, new File(vehfile));
    }

    /**
     * Two ways to obtain the reference vehicles that calculated results are compared against.
     */
    enum MethodOfReadingKnownVehicle {

        xmlvehiclefile {

            @Override
            public VehicleList get(File vehfile, CulwayCalibrationFactors ccf) throws Exception {
                // The factors are not used here, so callers may pass null.
                try {
                    return readVehicleFile(vehfile.getAbsolutePath());
                } catch (Exception ex) {
                    ThrowException.vehicleFileError(ex, vehfile.getAbsolutePath());
                    return null;
                }
            }

            private VehicleList readVehicleFile(String filename) throws Exception {
                VehicleXMLParser parser = new VehicleXMLParser();
                VehicleList result = parser.parseVehicles(filename);
                for (int i = 0; i < result.size(); i++) {

                    Vehicle veh = result.getVehicle(i);

                    // Vehicles parsed with no groups are reclassified; vehicles that already have
                    // groups keep them.
                    if (veh.numberOfGroups() == 0) {
                        veh.reclassifyGroups();
                    }
                }
                return result;
            }
        },
        /**
         * Runs the CRD file through a CRDReader on a one-position station and collects what the
         * consumer keeps; the consumer must be inserted and the calibration set before init and
         * produce.
         */
        fromcrd {

            @Override
            public VehicleList get(File crdFile, CulwayCalibrationFactors ccf) throws Exception {

                _CulibratorConsumer knownVehicles = new _CulibratorConsumer();

                TrafficMonitoringStation spn = new TrafficMonitoringStation(1);
                LoggingPosition lp = spn.getPosition(0);
                CRDReader reader = new CRDReader();
                reader.setAddress(crdFile.getAbsolutePath());
                reader.insert(knownVehicles);


                // ccf must not be null here, unlike the XML path, since every factor is read from
                // it.
                lp.setLoggerProperty("steer", Double.toString(ccf.getSteerFactor()));
                lp.setLoggerProperty("nlp", Double.toString(ccf.getNonLinearPower()));
                lp.setLoggerProperty("sens", Double.toString(ccf.getSensitivity()));
                lp.setLoggerProperty("inf", Double.toString(ccf.getInfluenceLength()));
                lp.setLoggerProperty("det", Double.toString(ccf.getDetectorSpacing()));

                reader.getCalibration().putAll(ccf);

                reader.init(spn, new TProperties());

                reader.produce();

                reader.close();

                return knownVehicles.getVehicles();
            }
        };

        public abstract VehicleList get(File file, CulwayCalibrationFactors ccf) throws Exception;
    }

    /**
     * Like doOnce, but cc.calibrate searches for factors between minFactors and maxFactors instead
     * of applying one fixed set.
     */
    private void culibrate(Properties props, CulwayCalibrationFactors minFactors, CulwayCalibrationFactors maxFactors, double detectorspacing, MethodOfReadingKnownVehicle getKnownVehicles, File vehfile) throws Exception {
        List<Integer> recIdsNotConsidered = new ArrayList<>();

        Exception error = null;
        VehicleList knownvehicles = null;
        CulwayCalibrationObservation result = null;

        CulwayCalibrator cc = new CulwayCalibrator();

        try {
            // A null factor set is passed, which only the XML reader accepts.
            knownvehicles = getKnownVehicles.get(vehfile, null);

            boolean optimise_on_grossmass = props.getProperty("optimisetype").equals("gvm");
            // objectivetolerance, maxiterations, maxseconds and numvehs are required and
            // validated; a bad value ends in the catch below.
            double targeterror = assertDouble(props, "objectivetolerance");
            int maxiterations = assertInt(props, "maxiterations");
            int maxseconds = assertInt(props, "maxseconds");
            int numvehs = assertInt(props, "numvehs");

            //build the crd rec that represents the current vehicle

            List<CRDVehicleRec> rawvehicles = new ArrayList<>();
            for (int i = 1; i < (numvehs + 1); i++) {
                try {
                    CRDVehicleRec crdrec = new CRDVehicleRec(props.getProperty("strain" + i));
                    rawvehicles.add(crdrec);
                } catch (Exception ex) {
                    ThrowException.strainInputError(ex, i, props.getProperty("strain" + i));
                }


                try {
                    boolean considerVehicle = Boolean.valueOf(props.getProperty("status" + i));
                    if (!considerVehicle) {
                        recIdsNotConsidered.add(i - 1);
                    }
                } catch (Exception ex) {
                }

            }

            // Only the detector spacing is set on the starting point given to the search.
            CulwayCalibrationFactors startingPoint = new CulwayCalibrationFactors();
            startingPoint.setDetectorSpacing(detectorspacing);

            VehicleList unwantedKnownVehicles = new VehicleList();
            ArrayList<CRDVehicleRec> unwantedRawVehicles = new ArrayList<>();
            removeUnwantedRecords(knownvehicles, rawvehicles, unwantedKnownVehicles, unwantedRawVehicles, recIdsNotConsidered);

            debug(rawvehicles.size() + " vehicle records considered");

            // maxseconds is turned into milliseconds here, for example 60 becomes 60000.
            result = cc.calibrate(optimise_on_grossmass, targeterror, maxiterations,
                    (maxseconds * 1000), knownvehicles, rawvehicles, detectorspacing,
                    minFactors, maxFactors, startingPoint);

            replaceUnwantedRecords(knownvehicles, result.getCalcVehicles(), result.getCRDRecs(), unwantedKnownVehicles, unwantedRawVehicles, recIdsNotConsidered);

            for (int i = 0; i < knownvehicles.size(); i++) {
                result.getCalcVehicles().getVehicle(i).setTime(knownvehicles.getVehicle(i).getTime());
                result.getCalcVehicles().getVehicle(i).setSpeed(knownvehicles.getVehicle(i).getSpeed());
            }

        } catch (Exception ex) {
            error = ex;
        }

        String outputHTML = props.getProperty("outputfile");
        output.writeOutput(new File(outputHTML), knownvehicles, result, cc, (error != null ? error.getMessage() : null));

        debug("success");
    }

    /**
     * Each removal shifts later entries down by one, so the i-th id is reduced by i: ids [1,3] on
     * A,B,C,D,E first remove index 1 (B), giving A,C,D,E, then index 3-1=2 (D), giving A,C,E; ids
     * must be ascending and unique.
     */
    private void removeUnwantedRecords(VehicleList knownvehicles, List<CRDVehicleRec> rawvehicles,
                                       VehicleList unwantedKnownVehicles, List<CRDVehicleRec> unwantedRawVehicles, List<Integer> recIdsNotConsidered) {

        for (int i = 0; i < recIdsNotConsidered.size(); i++) {
            Integer index = recIdsNotConsidered.get(i);

            // earlier removals have shifted the remaining entries down by i
            int removeid = (index - i);

            unwantedKnownVehicles.add(knownvehicles.remove(removeid));
            unwantedRawVehicles.add(rawvehicles.remove(removeid));
        }

    }

    /**
     * Inserting in ascending id order puts each record at its final index: continuing the example,
     * B goes to 1 (A,B,C,E), then D to 3 (A,B,C,D,E); the same Vehicle object is inserted into
     * both the known and calculated lists, so excluded rows show the known vehicle as their
     * calculated value.
     */
    private void replaceUnwantedRecords(VehicleList knownvehicles, VehicleList calcvehicles, List<CRDVehicleRec> rawvehicles,
                                        VehicleList unwantedKnownVehicles, List<CRDVehicleRec> unwantedRawVehicles, List<Integer> recIdsNotConsidered) {

        for (int i = 0; i < recIdsNotConsidered.size(); i++) {
            Integer index = recIdsNotConsidered.get(i);
            CRDVehicleRec rawrec = unwantedRawVehicles.get(i);

            rawvehicles.add(index, rawrec);

            Vehicle vehrec = unwantedKnownVehicles.getVehicle(i);
            vehrec.reclassifyGroups();

            knownvehicles.add(index, vehrec);
            calcvehicles.add(index, vehrec);
        }
    }

    private static void debug(String value) {
    }

    private static void printUsage() {

        debug("There are three types of parameter list for the Culibrator:");
        debug("");
        debug("  prepare <properties_file_name>");
        debug("  doonce <properties_file_name>");
        debug("  culibrate <properties_file_name> <vehxml_file_name>");
    }

    private static void printOpening() throws Exception {
        ConsoleApplication.printStandardTitleBlock("THE CULIBRATOR", VERSION, BUILD);
    }

    /**
     * Each constant is a run type chosen by its lowercase name and carries the work for that run.
     */
    public enum CulibratorRunTypeEnum {

        prepare {

            @Override
            public void doExecute(Culibrator culibrator, Properties props, String vehfile) throws Exception {
                culibrator.prepareCRD(props);
            }
        },
        doonce {

            @Override
            public void doExecute(Culibrator culibrator, Properties props, String vehfile) throws Exception {

                culibrator.doOnce(props, new File(vehfile), MethodOfReadingKnownVehicle.xmlvehiclefile);

            }
        },
        culibrate {

            @Override
            public void doExecute(Culibrator culibrator, Properties props, String vehfile) throws Exception {
                CulwayCalibrationFactors minFactors = getCalFactors(props, "min");
                CulwayCalibrationFactors maxFactors = getCalFactors(props, "max");
                // Detector spacing is taken from the min set; it equals the max set's, since both
                // read the same det property.
                final double detectorspacing = minFactors.getDetectorSpacing();

                culibrator.culibrate(props, minFactors, maxFactors, detectorspacing, MethodOfReadingKnownVehicle.xmlvehiclefile, new File(vehfile));
            }
        },
        testculibrate {

            @Override
            public void doExecute(Culibrator culibrator, Properties props, String vehfile) throws Exception {

                // Ignores props and vehfile and reruns doMain as a culibrate command with fixed
                // file paths.
                Culibrator.test("culibrate");

            }
        };

        public abstract void doExecute(Culibrator culibrator, Properties props, String vehfile) throws Exception;

        public final void execute(String propFile, String vehfile) throws Exception {

            debug(name() + ": " + propFile);

            // A null path gives null properties, which prepare, doonce and culibrate would
            // dereference.
            final Properties props = propFile != null ? CopyUtils.loadProperties(new File(propFile)) : null;

            execute(props, vehfile);

        }

        public final void execute(Properties props, String vehfile) throws Exception {

            Culibrator culibrator = new Culibrator();

            // The JVM-wide default zone is set to GMT+0 for the run and restored in finally even
            // on failure; other threads see GMT meanwhile.
            TimeZone tz = TimeZone.getDefault();
            TimeZone.setDefault(new SimpleTimeZone(0, "GMT+00:00"));

            try {
                doExecute(culibrator, props, vehfile);
            } finally {
                TimeZone.setDefault(tz);
            }
        }
    }

    /**
     * args[0] names the run type in any case, args[1] is the properties file and optional args[2]
     * is the vehicle XML file; fewer than two arguments only prints usage.
     */
    public static void doMain(String[] args) throws Exception {

        printOpening();
        
        if (args == null) {
            printUsage();
            return;
        }

        if (args.length < 2) {
            printUsage();
            return;
        }

        try {
            // An unknown run type name makes valueOf throw IllegalArgumentException, which the
            // catch below handles.
            CulibratorRunTypeEnum runType = CulibratorRunTypeEnum.valueOf(args[0].toLowerCase());
            runType.execute(args[1], (args.length > 2 ? args[2] : null));
        } catch (Exception ee) {
            
            // Exceptions end here, so callers of doMain see a normal return after a failed run.
            debug(ee.getMessage());
            printUsage();
            
        }

    }

    private static void test(String operation) throws Exception {

        System.out.println("DEBUGGING!");

        String[] args = {operation, "c:/vm/culibrator/culibrator.properties", "c:/vm/culibrator/vehicle.xml"};
        doMain(args);

    }

    /**
     * Collects vehicles with more than one axle from the CRD reader; doFilter returns true for
     * every vehicle, including those it does not keep.
     */
    private static class _CulibratorConsumer extends VehicleConsumer {

        private VehicleList vehicles = new VehicleList();

        public _CulibratorConsumer() {
            super(1, false);
        }

        public VehicleList getVehicles() {
            return vehicles;
        }

        public boolean doFilter(Vehicle vehicle) throws Exception {
            if (vehicle.numberOfAxles() > 1) {
                vehicles.add(vehicle);
            }
            return true;
        }
    }

    /**
     * A list of CRD records that only accepts records with more than one axle; add returns false
     * for a rejected record.
     */
    public static class _CRDVehicleRecList {

        private final ArrayList<CRDVehicleRec> _data = new ArrayList<>();

        public void addAll(Collection<CRDVehicleRec> cvr) {
            for (CRDVehicleRec rec : cvr) {
                add(rec);
            }
        }

        /**
         * Returns the backing list itself, so changes made through it change this object.
         */
        public List<CRDVehicleRec> all() {
            return _data;
        }

        public boolean add(CRDVehicleRec rec) {
            if (rec.NumberOfAxles > 1) {
                return _data.add(rec);
            } else {
                return false;
            }
        }

        public boolean addStrain(String value) throws Exception {
            return add(new CRDVehicleRec(value));
        }
    }
}
