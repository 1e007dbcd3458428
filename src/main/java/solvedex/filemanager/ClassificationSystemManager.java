/*
 * Gathers vehicle classification systems from three sources into ClassificationSystemWrapper:
 * well-known named systems, JSON files in the configured classification-systems folder, and
 * systems built in code. Each wrapper fills the TC record of its own RawTrafficDataHeader, so ID,
 * name and bin range can be read the same way whatever the source. The manager also writes a
 * system back out as JSON and records TC name synonyms, refreshing the project's cached UI state
 * afterwards. exec opens a system either from its local file or through its online registry page.
 */
package solvedex.filemanager;

import com.vaultagemedia.io.json.SimpleJSONParser;

import solvedex.domod.CarTrailerTruckClassifier;
import solvedex.formats.io.ObservationClassifierJSONDecoder;
import solvedex.formats.io.ObservationClassifierPrinter;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.reports.EstimateVehicleLength;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationBuilder;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;
import solvedex.traffic.formats.operators.aus.Austroads94Classifier;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class ClassificationSystemManager {
    private final GCFReaderConfiguration config;
    private final GCFileManagerCurrentProject currentProject;

    public ClassificationSystemManager (GCFileManagerCurrentProject cp, GCFReaderConfiguration c) {
        this.currentProject = cp;
        this.config = c;
    }

    /**
     * A name is listed only if a classifier can be obtained for it, so names of well-known systems
     * with no classifier are left out.
     */
    public static List<String> getTCSystemNames() {
        ArrayList<String> classNames = new ArrayList<>();
        for (WKClassificationSystemName WKID : WKClassificationSystemName.getRelatesTo(EnumHeaderRecords.TC)) {
            ObservationClassifier c = GCFileOperationsManager.getClassifier(WKID);
            if (c != null) {
                classNames.add(WKID.getName());
            }
        }
        return classNames;
    }

    /**
     * A null name yields null instead of a wrapper.
     */
    public static ClassificationSystemWrapper getClassifierFromName (String name) {
        if (name == null) {
            return null;
        }

        WKClassificationSystemName WKID = WKClassificationSystemName.fromName(name);

        return new ClassificationSystemWrapper(WKID);
    }

    public static ClassificationSystemWrapper newCarTrailerTruckClassifierWrapper() {
        CarTrailerTruckClassifier c = new CarTrailerTruckClassifier();
        return new ClassificationSystemWrapper (c.vehicleClasses);
    }
    /**
     * The subclass passes 13 and a title that embeds the cutoff, so a cutoff of 5.5 gives
     * "Austroads 94 (5.5)"; the regrouper is built from the same cutoff.
     */
    public static ClassificationSystemWrapper newAustroads94WithLongerClass1(double lengthCutoffM) {
        Austroads94Classifier c = new Austroads94Classifier_ChangedClass1Cutoff(lengthCutoffM, Austroads94Classifier.createGrouper(lengthCutoffM));
        return new ClassificationSystemWrapper (c.vehicleClasses);
    }
    public static ClassificationSystemWrapper newLengthEstimationClasses(double lengthCutoffM) {
        return new ClassificationSystemWrapper (EstimateVehicleLength.createLengthEstimationClassSystem(Austroads94Classifier.createGrouper(lengthCutoffM)));
    }
    /**
     * Both classes need the same axle group pattern {1, 2, 3} and the same 38000 to 41000 mass
     * range, but class 10's mass rule is inverted. A vehicle with that pattern therefore lands in
     * class 9 when its mass is inside the range and in class 10 when it is outside.
     */
    public static ClassificationSystemWrapper newVirtualWIMCalibration(double lengthCutoffM) {
        VehicleClassificationSystem virtwim = new VehicleClassificationSystem ("virtwim", "Virtual WIM Classifications", 0);
        virtwim.setRegrouper(Austroads94Classifier.createGrouper(lengthCutoffM));

        VehicleClassificationBuilder builder = virtwim.newBuilder();

        VehicleClassification vc9 = virtwim.addVehicleClass(9, "6semi", "6 Axle Semi Trailers - Target Mass");
        vc9.setRuleGroup(false);
        builder.addSimpleGroupPatternRule(vc9, new int [] {1, 2, 3});
        builder.addSimpleMassRule(vc9, 38000, 41000);

        VehicleClassification vc9x = virtwim.addVehicleClass(10, "6semi-x", "6 Axle Semi Trailers - Other Mass");
        vc9x.setRuleGroup(false);
        builder.addSimpleGroupPatternRule(vc9x, new int [] {1, 2, 3});
        builder.addSimpleMassRule(vc9x, 38000, 41000).setInverse();

        return new ClassificationSystemWrapper (virtwim);
    }

    static class Austroads94Classifier_ChangedClass1Cutoff extends Austroads94Classifier {
        Austroads94Classifier_ChangedClass1Cutoff(double lengthCutoffM, Consumer<VehicleRec> regrouper) {
            super(13, "_austroads94dist", "Austroads 94 (" + lengthCutoffM + ")", lengthCutoffM, regrouper);
        }
    }


    /**
     * Systems whose highest class ID is 0 are dropped, which removes those with no usable class
     * range.
     */
    public List<ClassificationSystemWrapper> getTC () {
        ArrayList<ClassificationSystemWrapper> result = new ArrayList<>();
        for (WKClassificationSystemName WKID: WKClassificationSystemName.getRelatesTo(EnumHeaderRecords.TC)) {
            ClassificationSystemWrapper cr = new ClassificationSystemWrapper(WKID);
            if (cr.getHighestClassID() > 0) {
                result.add(cr);
            }
        }
        return result;
    }
    /**
     * These options use the enum constant names, not the display names, and those are the form
     * that addTCSynonym's valueOf accepts.
     */
    public Object[] getTCAsArrayOfOptions() {
        ArrayList<String> names = new ArrayList<>();
        for (WKClassificationSystemName wk: WKClassificationSystemName.getRelatesTo(EnumHeaderRecords.TC)) {
            names.add(wk.name());
        }
        String [] result = new String[names.size()];
        names.toArray(result);
        return result;
    }
    public List<ClassificationSystemWrapper> getTL () {
        ArrayList<ClassificationSystemWrapper> result = new ArrayList<>();
        for (WKClassificationSystemName wk: WKClassificationSystemName.getRelatesTo(EnumHeaderRecords.TL)) {
            ClassificationSystemWrapper cr = new ClassificationSystemWrapper(wk);
            if (cr.getHighestClassID() > 0) {
                result.add(cr);
            }
        }
        return result;
    }
    /**
     * Each file is parsed and decoded separately, and a file that fails is skipped without
     * stopping the rest. The wrapper keeps its source file so exec can open it later.
     */
    public List <ClassificationSystemWrapper> getLocalFiles() {
        ArrayList<ClassificationSystemWrapper> result = new ArrayList<>();
        for (File f: config.getVehicleClassificationSystems().getFiles()) {
            ObservationClassifierJSONDecoder decoder = new ObservationClassifierJSONDecoder();
            try {
                Map m = SimpleJSONParser.parseObject(f, null);
                VehicleClassificationSystem c = decoder.decodeMap(m);
                ClassificationSystemWrapper cs = new ClassificationSystemWrapper(c);
                cs.f = f;
                result.add(cs);
            } catch (Exception e) {
                // continue
            }
        }
        return result;
    }
    /**
     * The file name comes from the classifier ID, so storing a system with an ID already on disk
     * replaces that file. mkdir creates only the last missing directory level, and the writer is
     * closed in finally even when printing throws.
     */
    public File storeLocal(VehicleClassificationSystem classifier) throws Exception {
        File f = config.getVehicleClassificationSystems().getFile(classifier.getId());
        f.getParentFile().mkdir();

        PrintWriter out = new PrintWriter(f);
        try {
            ObservationClassifierPrinter.print("json", classifier, UnitsUsed.SystemOfUnits.metric, out);
        } finally {
            out.close();
        }
        return f;
    }

    /**
     * Creates classes 1 to maxClass, each matching only vehicles whose existing TC value equals
     * the class number, so records keep the classes they already have. A maxClass of 0 or less
     * yields a system with no classes.
     */
    public ClassificationSystemWrapper newDefaultWrapper(String ID, String title, int maxClass) {
        VehicleClassificationSystem s = new VehicleClassificationSystem(ID, title, 0);
        for (int vc=1; vc<=maxClass; vc++) {
            s.addVehicleClass(vc, "VC" + vc, "Class " + vc) .addRule(new NoVCRule(vc));

        }
        return new ClassificationSystemWrapper(s);
    }

    /**
     * Matches on the vehicle's existing TC value alone; it claims no axle counts, uses no mass and
     * prints as an empty string.
     */
    static class NoVCRule extends VCRule {
        private final int tcValue;

        private NoVCRule(int vc) {
            this.tcValue = vc;
            super.label = "Class " + vc;
        }

        @Override
        public boolean test(VehicleRec vehicle) {
            return vehicle.getTCValue() == tcValue;
        }

        public boolean canMatchNumberOfAxles(int naxles) {
            return false;
        }
        public boolean usesMass() {
            return false;
        }


        @Override
        public boolean isSuspect() {
            return false;
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * A name that fromName resolves counts as known. Only if fromName throws does the check fall
     * back to the local classification files, so a null result returns false without that
     * fallback.
     */
    public boolean isKnown(ClassifiedVehTypeDef tc) {
        try {
            WKClassificationSystemName wk = WKClassificationSystemName.fromName(tc.getName());
            return wk != null;
        } catch (Throwable e) {
            return config.getVehicleClassificationSystems().exists(tc.getName());
        }
    }

    /**
     * valueOf throws for any string that is not an enum constant name, before anything is stored.
     * After storing, the cached UI files are cleared and the selection is cleared and then
     * restored so views tied to the selected file reload under the new synonym.
     */
    public void addTCSynonym(String synonym, String newValue) throws Exception {
        WKClassificationSystemName wk = WKClassificationSystemName.valueOf(newValue);

        config.storeGCFClassificationSynonym(synonym, wk);

        currentProject.clearUICacheFiles(true);
        FilesTableRowWrapper_File selectedFile = currentProject._gcfm.getUIState().fileSelectionManager.getFile();
        currentProject._gcfm.getUIState().fileSelectionManager.clear();
        if (selectedFile != null) {
            currentProject._gcfm.getUIState().fileSelectionManager.set (selectedFile);
        }
    }

    /**
     * IDs of zero or below return null without consulting the configuration.
     */
    public String getOnlineClassRegistry(long tcID) {
        if (tcID > 0) {
            return config.getOnlineClassRegistry(tcID);
        }
        return null;
    }
    /**
     * A local file takes precedence; otherwise a positive ID opens its registry page, and with
     * neither nothing happens.
     */
    public void exec (ClassificationSystemWrapper ssw) throws Exception {
        if (ssw.f != null) {
            this.currentProject._gcfm.exec (ssw.f);
        } else if (ssw.getID() > 0) {
            this.currentProject._gcfm.showExternalBrowser(getOnlineClassRegistry(ssw.getID()));
        }
    }
    public void exec (long ID) throws Exception {
        this.currentProject._gcfm.showExternalBrowser(getOnlineClassRegistry(ID));
    }

    /**
     * Wraps one classification system; f is set only for systems loaded from local files, and H's
     * TC record holds the ID, name and bin range that the getters read.
     */
    public static class ClassificationSystemWrapper {

        private File f;
        private final RawTrafficDataHeader H;
        public VehicleClassificationSystem vehicleClassSystem;
        public WKClassificationSystemName WKID;
        public ObservationClassifier obsClass;

        private String _version;



        /**
         * A well-known system's high index wins over the highest class of any system built from
         * its rule class.
         */
        public int getHighestClassID() {
            if (WKID != null) {
                return WKID.getHighIndex();
            } else if (vehicleClassSystem != null) {
                return vehicleClassSystem.getHighestClassID();
            }
            return 0;
        }
        /**
         * Only wrappers holding a VehicleClassificationSystem can return classes; a well-known
         * system whose rule class failed to load returns null for every ID.
         */
        public VehicleClassification getVehClass (int classID) {
            if (vehicleClassSystem == null) {
                return null;
            }
            return vehicleClassSystem.getVehicleClass(classID);
        }

        /**
         * wk.set fills the header first. If the enum names a rule class, that class is created
         * through its no-argument constructor, and the TC name is then set back to the well-known
         * name after init copied the system's ID. Any failure leaves obsClass and
         * vehicleClassSystem null, but the wrapper still answers ID and name through WKID.
         */
        ClassificationSystemWrapper (WKClassificationSystemName wk) {
            this.WKID = wk;
            this.H = new RawTrafficDataHeader();
            wk.set(H.T);

            if (wk.getRuleClassname() != null) {
                try {
                    this.obsClass = (ObservationClassifier)Class.forName(wk.getRuleClassname()).getConstructor().newInstance();
                    init (obsClass.vehicleClasses);
                    this.H.T.TC.setName(wk.getName());
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
        ClassificationSystemWrapper (VehicleClassificationSystem classSystem) {
            this.H = new RawTrafficDataHeader();
            init (classSystem);
        }
        /**
         * The TC record takes the system's ID and highest class ID, and the version is kept for
         * toString.
         */
        private void init (VehicleClassificationSystem vehClass) {
            this.vehicleClassSystem = vehClass;

            H.T.TC.setAll (vehClass.getId(), vehClass.getHighestClassID(), 0);
            this._version = vehClass.getVersion();
        }

        public String getDescription() {
            return vehicleClassSystem != null ? vehicleClassSystem.getDescription() : null;
        }
        public VehicleClassificationSystem.ReGrouping getRegrouper() {
            return vehicleClassSystem != null ? vehicleClassSystem.reGrouping : null;
        }
        /**
         * The header's TC record is preferred while it is recording, then the well-known constant,
         * then 0.
         */
        public long getID() {
            if (H.T.TC.isRecording()) {
                return H.T.TC.getID();
            } else if (WKID != null) {
                return WKID.WKID;
            } else {
                return 0;
            }
        }
        public String getName() {
            if (H.T.TC.isRecording()) {
                return H.T.TC.getName();
            } else if (WKID != null) {
                return WKID.getName();
            } else {
                return null;
            }
        }
        public int getMax() {
            return H.T.TC.getMaximumBin();
        }
        public int getMin() {
            return H.T.TC.getMinimumBin();
        }

        /**
         * For description "Austroads", name "AUS" and version "2" this gives "Austroads [AUS] -
         * Version 2"; with no description it gives "AUS - Version 2".
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            if (getDescription() != null) result.append(getDescription());
            if (getName() != null) {
                if (result.length() > 0) {
                    result.append (" [");
                    result.append(getName());
                    result.append("]");
                } else {
                    result.append(getName());
                }
            }

            if (this._version != null) {
                result.append(" - Version ");
                result.append(_version);
            }
            return result.toString();
        }

        /**
         * Well-known systems compare by enum identity; all other systems compare by TC name, so
         * two files sharing a name are treated as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ClassificationSystemWrapper) {
                ClassificationSystemWrapper w = (ClassificationSystemWrapper)o;
                if (this.WKID != null) {
                    return this.WKID == w.WKID;
                } else {
                    return this.H.T.TC.getName().equals(w.H.T.TC.getName());
                }
            } else {
                return false;
            }
        }
    }

}
