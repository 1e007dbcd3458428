/*
 * Builds a tab-separated text report with one row per traffic data file. Each vehicle observation
 * is classified under both the 1994 and 2022 Austroads schemes, counted per class, tested against
 * several axle-layout predicates and binned into axle spacing histograms. Both export paths write
 * two header rows first. They then feed each file's observations through an
 * Austroads2022VerificationResult, whose ReceiveComputer holds the two classifiers and the
 * predicates. The synchronous path reads observations that are already loaded, while the
 * asynchronous path and the static printRecord stream them through a ReceiveRawCounts decoder
 * callback. A row is appended only when the result reports data, and every write reopens the
 * output file in append mode.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecText;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

/**
 * Count Austroads 1994 and 2022 classes, vehicles with wide axle groups
 * and axle spacing distributions, one line per file.
 */
public class Austroads2022Verification_Multi extends MultiFileExport {
    @Override
    public String getId() {
        return "txt_ar2022verification";
    }

    @Override
    public String getDescription() {
        return "Austroads 2022 Verification";
    }

    @Override
    public String getOrigin() {
        return null;
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.txt.name();
    }

    @Override
    public boolean isSyncOrAsync(){
        return false;
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }

    @Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        // Headers are written once before any record, and each record then appends its own row, so
        // row order follows the iteration order of data.
        File result = newFile(toDir);
        Austroads2022Verification_MultiFormat format = new Austroads2022Verification_MultiFormat(result);
        format.printHeaders();
        int done = 0;
        for(MultiFileExportData d : data){
            format.printRecord(d);
            done++;
            // Progress is the fraction of the context's files handled so far: the third of twelve
            // files reports 3 / 12.0 = 0.25. The double cast keeps integer division from yielding
            // 0.
            callback.update(d.fileName.toString(), done / (double)context.size());
        }
        return result;
    }

    @Override
    protected File doExportAsync(FileExportContext context, Iterable<MultiFileExportAsyncData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        File result = newFile(toDir);
        Austroads2022Verification_MultiFormat format = new Austroads2022Verification_MultiFormat(result);
        format.printHeaders();
        int done = 0;
        for(MultiFileExportAsyncData d : data){
            // A fresh receiver, and with it a fresh result, computer and pair of classifiers, is
            // built per file, so counts never carry over between rows.
            ReceiveRawCounts receiver = new ReceiveRawCounts(d.fileName, format);
            // Loading drives the receiver's callbacks, so every observation has reached the
            // result's addObservation before hasData decides whether a row is written.
            d.load(receiver);
            if( receiver.r.hasData() ) {
                format.append(receiver.r);
            }
            done++;
            callback.update(d.fileName.toString(), done / (double)context.size());
        }
        return result;
    }

    /**
     * Decodes a single text traffic file straight from disk and appends its row. The station and
     * date columns come from parsing the file's own name.
     */
    public static void printRecord(File f, Austroads2022Verification_MultiFormat format) throws Exception{
        RawTrafficDataFilename f2 = new RawTrafficDataFilename(f.getName());
        ReceiveRawCounts receiver = new ReceiveRawCounts(f2, format);
        RawTrafficDataFileTXTAsyncDecoder d = new RawTrafficDataFileTXTAsyncDecoder(receiver);
        d.load(f);
        if( receiver.r.hasData() ) {
            format.append(receiver.r);
        }
    }

    /**
     * Decoder callback that keeps the header and forwards only vehicle observations to one
     * per-file result. Tallies and monitoring events are accepted and ignored.
     */
    static class ReceiveRawCounts implements RawTrafficDataFileDecoderCallback {
        Austroads2022Verification_MultiFormat format;
        Austroads2022VerificationResult r;
        ReceiveComputer c;
        RawTrafficDataHeader h;

        ReceiveRawCounts(RawTrafficDataFilename fileName, Austroads2022Verification_MultiFormat f){
            format = f;
            c = new ReceiveComputer();
            c.onKeyVehicleFound = new KeyVehicleFound(fileName);
            // The result takes the format's class count, so its class arrays match the header
            // columns.
            r = new Austroads2022VerificationResult(fileName, f.MAX_VEHICLE_CLASSES, c);
        }

        @Override public void close() throws Exception { }

        @Override public boolean onHeader(RawTrafficDataHeader header) { h = header; return true; }

        @Override public RawTrafficDataHeader getHeader() { return h; }

        @Override public boolean addTally(VehicleTallyRec tly) throws Exception { return true; }

        @Override public boolean addObservation(VehicleRec v) throws Exception { r.addObservation(v); return true;}

        @Override public boolean addMonitoringEvent(MonitoringEventRec evt) throws Exception { return true; }
    }

    /**
     * Writes rows to one output file. Headers and data rows are both generated from
     * MAX_VEHICLE_CLASSES and the fixed array sizes in Austroads2022VerificationResult, so
     * changing either one shifts both together.
     */
    public static class Austroads2022Verification_MultiFormat {
        final char DELIM = '\t';
        /**
         * Classifier class IDs must fall in 0 to 19. A larger ID throws out of addObservation,
         * because nothing there catches around the class counts.
         */
        int MAX_VEHICLE_CLASSES = 20;
        private final File result;

        public Austroads2022Verification_MultiFormat(File f){
            result = f;
        }

        public void printHeaders() throws Exception {
            // A throwaway result with no filename or computer only sizes the header loops. It must
            // never receive observations, since its computer is null.
            Austroads2022VerificationResult r = new Austroads2022VerificationResult(null, MAX_VEHICLE_CLASSES, null);
            append(toHeader1(r, DELIM), result);
            append(toHeader2(r, DELIM), result);
        }

        public void printRecord(RawTrafficDataPlusFilename d) throws Exception {
            // skip if not recording
            if( !d.header().VV.isRecording() ){ return; }

            ReceiveComputer c = new ReceiveComputer();
            c.onKeyVehicleFound = new KeyVehicleFound(d.fileName);
            Austroads2022VerificationResult r = new Austroads2022VerificationResult(d.fileName, MAX_VEHICLE_CLASSES, c);
            for (VehicleRec v: d.data.observations()) {
                r.addObservation(v);
            }
            if( r.hasData() ) {
                String line = toLine(r, DELIM);
                append(line, result);
            }
        }

        /**
         * Top header row: puts each block's name above the first column of that block and pads the
         * rest with delimiters. For example, the three leading delimiters place "1994" in column
         * 3, and after its twenty class cells "2022" lands in column 23.
         */
        private String toHeader1(Austroads2022VerificationResult r, char delim){
            StringBuilder line = new StringBuilder();
            // empty cells above filename, station and date
            line.append(delim);
            line.append(delim);
            line.append(delim);
            // Austroads 1994
            line.append("1994");
            for(int c = 1; c < r.vehClasses.length; c++ ){
                line.append(delim);
            }
            line.append(delim);
            line.append("2022");
            for(int c = 1; c < r.vehClasses.length; c++ ) {
                line.append(delim);
            }
            line.append(delim);
            line.append("WideAxleGroups");
            for(int c = 1; c < r.vehClasses.length; c++ ){
                line.append(delim);
            }
            line.append(delim);
            line.append("2ax_wbase_cm");
            for(int c = 1; c < r.wheelBase2AxleDecimeters.length; c++ ){
                line.append(delim);
            }
            line.append(delim);
            line.append("3ax_axl1_axl2");
            // Two-dimensional blocks span rows times columns cells, so the three-axle block takes
            // 12 × 12 = 144 columns.
            for(int c = 1; c < r.threeAxleSpacing1and2.length * r.threeAxleSpacing1and2[0].length; c++ ){
                line.append(delim);
            }
            line.append(delim);
            line.append("7ax_axl3_axl5");
            for(int c = 1; c < r.class10Spacing3and5.length * r.class10Spacing3and5[0].length; c++ ){
                line.append(delim);
            }
            line.append(delim);
            line.append("4ax_axl2_axl3");
            for(int c = 1; c < r.fourAxleSpacing2and3Decimeters.length * r.fourAxleSpacing2and3Decimeters[0].length; c++ ){
                line.append(delim);
            }
            // The trailing delimiter leaves an empty cell above the 7ax_twst column of the second
            // header.
            line.append(delim);
            return line.toString();
        }

        /**
         * Second header row: numeric class IDs for the three class blocks, then bin labels in the
         * same loop order toLine uses, with the row index outer and the column index inner.
         */
        private String toHeader2(Austroads2022VerificationResult r, char delim){
            StringBuilder line = new StringBuilder("filename");
            line.append(delim);
            line.append("StationID");
            line.append(delim);
            line.append("StartDate");
            for(int c = 0; c < r.vehClasses.length; c++){
                line.append(delim);
                line.append(c);
            }
            for(int c = 0; c < r.vehClasses.length; c++){
                line.append(delim);
                line.append(c);
            }
            for(int c = 0; c < r.vehClasses.length; c++){
                line.append(delim);
                line.append(c);
            }

            for(int c = 0; c < r.wheelBase2AxleDecimeters.length; c++) {
                line.append(delim);
                // Wheelbase bins are 0.1 m wide, so bin c is labelled in cm as c*10; bin 43
                // becomes 430.
                line.append(c*10);
            }

            for(int c = 0; c < r.threeAxleSpacing1and2.length; c++) {
                for (int d = 0; d < r.threeAxleSpacing1and2[0].length; d++) {
                    line.append(delim);
                    // Labels are whole-metre bin pairs, such as 3_1 for a first spacing of 3.x m
                    // and a second of 1.x m.
                    line.append(c + "_" + d);
                }
            }

            for(int c = 0; c < r.class10Spacing3and5.length; c++) {
                for (int d = 0; d < r.class10Spacing3and5[0].length; d++) {
                    line.append(delim);
                    line.append(c + "_" + d);
                }
            }

            // labels in cm, from 2.0 m and 1.0 m offsets
            for(int c = 0; c < r.fourAxleSpacing2and3Decimeters.length; c++) {
                for (int d = 0; d < r.fourAxleSpacing2and3Decimeters[0].length; d++) {
                    line.append(delim);
                    // Bin [14][3] gets the label 340_130, for an axle-2 spacing from 3.4 m and an
                    // axle-3 spacing from 1.3 m.
                    line.append((200+c*10)+"_"+(100+d*10));
                }
            }
            line.append(delim);

            line.append("7ax_twst");
            return line.toString();
        }

        /**
         * Data row in exactly the column order of toHeader2: filename, quoted station ID, date
         * part, the three class blocks, the histograms and finally the seven-axle semi count.
         */
        private String toLine(Austroads2022VerificationResult r, char delim){
            StringBuilder line = new StringBuilder();
            line.append(r.fileName.toString());
            line.append(delim);
            line.append('"');
            line.append(r.fileName.getStationID());
            line.append('"');
            line.append(delim);
            line.append(r.fileName.getDatePart());
            for(int c = 0; c < r.vehClasses.length; c++){
                line.append(delim);
                line.append(r.vehClasses[c].counts1994);
            }
            for(int c = 0; c < r.vehClasses.length; c++){
                line.append(delim);
                line.append(r.vehClasses[c].counts2022);
            }
            for(int c = 0; c < r.vehClasses.length; c++){
                line.append(delim);
                line.append(r.vehClasses[c].countsWithWideGroups);
            }

            for(int c = 0; c < r.wheelBase2AxleDecimeters.length; c++) {
                line.append(delim);
                line.append(r.wheelBase2AxleDecimeters[c]);
            }

            for(int c = 0; c < r.threeAxleSpacing1and2.length; c++) {
                for (int d = 0; d < r.threeAxleSpacing1and2[0].length; d++) {
                    line.append(delim);
                    line.append(r.threeAxleSpacing1and2[c][d]);
                }
            }

            for(int c = 0; c < r.class10Spacing3and5.length; c++) {
                for (int d = 0; d < r.class10Spacing3and5[0].length; d++) {
                    line.append(delim);
                    line.append(r.class10Spacing3and5[c][d]);
                }
            }

            for(int c = 0; c < r.fourAxleSpacing2and3Decimeters.length; c++) {
                for (int d = 0; d < r.fourAxleSpacing2and3Decimeters[0].length; d++) {
                    line.append(delim);
                    line.append(r.fourAxleSpacing2and3Decimeters[c][d]);
                }
            }
            line.append(delim);

            line.append(r.sevenAxleSemi);
            return line.toString();
        }

        /**
         * Used by the streaming paths, which build the result themselves and only need its row
         * written.
         */
        private void append(Austroads2022VerificationResult r) throws IOException {
            String line = toLine(r, DELIM);
            append(line, result);
        }

        /**
         * Opens the file in append mode for every line and closes it in finally, so earlier rows
         * are kept and the handle is released after each write.
         */
        private void append(String line, File f) throws IOException {
            PrintWriter out = new PrintWriter(new FileWriter(f, true));
            try{
                out.println(line);
                out.flush();
            }finally{
                out.close();
            }
        }
    }

    /**
     * Called from addObservation with 1 for a wide-group match and 2 for a seven-axle semi match,
     * together with the vehicle. It holds the file name and a VehicleRecText.
     */
    static class KeyVehicleFound implements BiConsumer<Integer, VehicleRec> {
        final RawTrafficDataFilename fileName;
        final VehicleRecText vehRecText = new VehicleRecText();

        private KeyVehicleFound(RawTrafficDataFilename fileName) {
            this.fileName = fileName;
        }

        @Override
        public void accept(Integer ruleID, VehicleRec vehicleRec) {
            if( ruleID == 2){
                return;
            }
        }
    }

    /**
     * Per-file bundle of the two classifiers, fetched from GCFileOperationsManager on
     * construction, plus the layout predicates and the key-vehicle callback. onKeyVehicleFound
     * must be set before any observation is added, because addObservation calls it without a null
     * check.
     */
    static class ReceiveComputer {
        ObservationClassifier c1994 = GCFileOperationsManager.getClassifier(WKClassificationSystemName._austroads94);
        ObservationClassifier c2022 = GCFileOperationsManager.getClassifier(WKClassificationSystemName._austroads2023);

        Predicate<VehicleRec> testWideGroups = new TestWideGroups();
        Predicate<VehicleRec> test3Axle = new Test3Axle();
        Predicate<VehicleRec> test4AxleRigid = new Test4AxleRigid();
        Predicate<VehicleRec> test1222 = new Test1222();
        Predicate<VehicleRec> test7AxleSemi = new Test7AxleSemi();

        BiConsumer<Integer, VehicleRec> onKeyVehicleFound;
    }

    /**
     * Per-class tallies. counts1994 and countsWithWideGroups are indexed by the 1994 class, and
     * counts2022 by the 2022 class.
     */
    static class Austroads2022VerificationClassResult {
        int countsWithWideGroups;
        int counts1994;
        int counts2022;
    }

    /**
     * Accumulates one file's class counts and histograms. Values that map outside a histogram's
     * bins are dropped by catching the resulting index exception.
     */
    static class Austroads2022VerificationResult {
        final RawTrafficDataFilename fileName;
        final Austroads2022VerificationClassResult[] vehClasses;
        final int[] wheelBase2AxleDecimeters = new int[100]; // 0.1 m bins
        final int[][] threeAxleSpacing1and2 = new int[12][12]; // 1 m bins
        /**
         * Whole-metre bins for the spacing fields of axles 3 and 5 on vehicles whose groups hold
         * 1, 2, 2 and 2 axles.
         */
        final int[][] class10Spacing3and5 = new int[12][12];
        /**
         * Twenty 0.1 m bins for the axle-2 spacing starting at 2.0 m, by ten 0.1 m bins for the
         * axle-3 spacing starting at 1.0 m.
         */
        final int[][] fourAxleSpacing2and3Decimeters = new int[20][10];
        private final ReceiveComputer c;
        int sevenAxleSemi;

        Austroads2022VerificationResult(RawTrafficDataFilename f, int vcs, ReceiveComputer c){
            fileName = f;
            vehClasses = new Austroads2022VerificationClassResult[vcs];
            for(int i = 0; i < vehClasses.length; i++){ vehClasses[i] = new Austroads2022VerificationClassResult(); }
            this.c = c;
        }

        /**
         * Order matters here. The 1994 classifier runs on the record as received, then axleGroups
         * is cleared on the caller's own record before the 2022 classifier runs. Every later
         * group-based predicate therefore sees only the axleGroups left after that classifier.
         */
        public boolean addObservation(VehicleRec v) throws Exception {
            VCRule rule;
            rule = c.c1994.apply(v);
            // An ID outside 0 to 19 throws here and aborts processing of the file.
            vehClasses[rule.vehClassID()].counts1994++;

            // todo, is this important?
            // FIXME seems to project out the wide groups...
            v.axleGroups = null;

            VCRule rule2 = c.c2022.apply(v);
            vehClasses[rule2.vehClassID()].counts2022++;

            if( c.testWideGroups.test(v) ){
                // Wide-group matches are credited to the vehicle's 1994 class.
                vehClasses[rule.vehClassID()].countsWithWideGroups++;
                c.onKeyVehicleFound.accept(1, v);
            }

            if( c.test3Axle.test(v) ){
                addThreeAxleSpacing(v.axles.get(1).aspaceMeters, v.axles.get(2).aspaceMeters);
            }

            if( c.test4AxleRigid.test(v)){
                add4AxleRigid(v.axles.get(1).aspaceMeters, v.axles.get(2).aspaceMeters, v.axles.get(3).aspaceMeters);
            }

            if( c.test1222.test(v) ){
                addClass10Spacing(v.axles.get(3).aspaceMeters, v.axles.get(5).aspaceMeters);
            }

            if( c.test7AxleSemi.test(v) ){
                add7AxleSemi(rule2.vehClassID());
                c.onKeyVehicleFound.accept(2, v);
            }

            // wheelbase distribution of 2-axle vehicles; out of range values are ignored
            try {
                int naxles = VehicleFieldsEnum.naxles.getNumber(v).intValue();
                if (naxles == 2) {
                    double wbaseM = VehicleFieldsEnum.wbase.getNumber(v).doubleValue();
                    // A 4.37 m wheelbase floors to bin 43. Values of 10 m or more, or negative
                    // ones, throw, and the vehicle is left out of the histogram; a failure reading
                    // naxles or wbase is swallowed the same way.
                    int index1 = (int) Math.floor(wbaseM * 10);
                    wheelBase2AxleDecimeters[index1] += 1;
                }
            }catch(Exception iex){}

            return true;
        }

        /**
         * A file counts as having data only if at least one vehicle fell into 1994 class 1.
         * Vehicles in other classes alone produce no row.
         */
        public boolean hasData() {
            return vehClasses[1].counts1994 > 0;
        }

        public void addThreeAxleSpacing(double aspace1M, double aspace2M) {
            try {
                // Whole-metre bins: spacings of 3.7 m and 1.3 m increment [3][1]. Values of 12 m
                // or more, or negative ones, throw and are skipped.
                int index1 = (int) Math.floor(aspace1M);
                int index2 = (int) Math.floor(aspace2M);
                threeAxleSpacing1and2[index1][index2] += 1;
            }catch(Exception iex){}
        }

        public void addClass10Spacing(double aspace3M, double aspace5M) {
            try {
                int index1 = (int) Math.floor(aspace3M);
                int index2 = (int) Math.floor(aspace5M);
                class10Spacing3and5[index1][index2] += 1;

            }catch(Exception iex){}
        }

        public void add7AxleSemi(int vehClass){
            try {
                sevenAxleSemi += 1;
            }catch(Exception iex){}
        }

        public void add4AxleRigid(double aspace1M, double aspace2M, double aspace3M) {
            try {
                // The offsets put 2.0 m at bin 0 for axle 2 and 1.0 m at bin 0 for axle 3, so 3.45
                // m and 1.37 m give [14][3]. Axle-3 spacings from 2.0 m up, which Test4AxleRigid
                // still accepts up to 2.1 m, fall beyond the ten bins and are dropped, as are
                // axle-2 spacings below 2.0 m.
                int index1 = (int) Math.floor((aspace2M-2)*10); // decimeters
                int index2 = (int) Math.floor((aspace3M-1)*10);
                fourAxleSpacing2and3Decimeters[index1][index2] += 1;
            }catch(Exception iex){}
        }
    }

    /*
     * Matches a 3-axle group, from the third group on, with a spacing between 2.1 m and 2.5 m.
     */
    static class TestWideGroups implements Predicate<VehicleRec> {
        @Override
        public boolean test(VehicleRec v) {
            if( v.axleGroups == null ){ return false; }
            if( v.axleGroups.size() < 3 ){ return false; }

            // Starts at the third group, and within a three-axle group checks only the spacing
            // fields of its second and third axles.
            for(int g = 2; g < v.axleGroups.size(); g++){
                AxleGroupRec ag = v.axleGroups.get(g);
                if( ag.axlesInGroup.size() == 3 ){
                    for(int a = 1; a < ag.axlesInGroup.size(); a++) {
                        if( matchSpacing(ag.axlesInGroup.get(a).aspaceMeters) ){
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        private boolean matchSpacing(double m) {
            // The interval is open at both ends: exactly 2.1 m or exactly 2.5 m does not match.
            if( m <= 2.100){ return false; }
            if( m <  2.500){ return true; }
            return false;
        }
    }

    /**
     * Matches any vehicle with exactly three axles, whatever its groups.
     */
    static class Test3Axle implements Predicate<VehicleRec> {
        @Override
        public boolean test(VehicleRec v) {
            return v.axles.size() == 3;
        }
    }

    /**
     * Requires four axles, spacing fields of at most 2.1 m on axles 1 and 3 (0-based), and an
     * axle-2 spacing no shorter than axle 1's.
     */
    static class Test4AxleRigid implements Predicate<VehicleRec> {
        @Override
        public boolean test(VehicleRec v) {
            if( v.axles.size() != 4 ){ return false; }

            if( v.axles.get(1).aspaceMeters > 2.1 ){ return false; }
            if( v.axles.get(3).aspaceMeters > 2.1 ){ return false; }

            if( v.axles.get(2).aspaceMeters < v.axles.get(1).aspaceMeters ){ return false; }

            return true;
        }
    }

    /**
     * Matches exactly four groups holding 1, 2, 2 and 2 axles in that order. A null group list
     * never matches.
     */
    static class Test1222 implements Predicate<VehicleRec> {
        @Override
        public boolean test(VehicleRec v) {
            if( v.axleGroups == null ){ return false; }
            if( v.axleGroups.size() != 4 ){ return false; }
            if(    v.axleGroups.get(0).axlesInGroup.size() == 1
                && v.axleGroups.get(1).axlesInGroup.size() == 2
                && v.axleGroups.get(2).axlesInGroup.size() == 2
                && v.axleGroups.get(3).axlesInGroup.size() == 2 ){
                return true;
            }
            return false;
        }
    }

    /**
     * Requires seven axles arranged as groups of 2, 2 and 3 in that order.
     */
    static class Test7AxleSemi implements Predicate<VehicleRec> {
        @Override
        public boolean test(VehicleRec v) {
            if( v.axleGroups == null ){ return false; }
            if( v.axles.size() != 7 ){ return false; }
            if( v.axleGroups.size() != 3 ){ return false; }
            if(    v.axleGroups.get(0).axlesInGroup.size() == 2
                && v.axleGroups.get(1).axlesInGroup.size() == 2
                && v.axleGroups.get(2).axlesInGroup.size() == 3 ){
                return true;
            }
            return false;
        }
    }
}
