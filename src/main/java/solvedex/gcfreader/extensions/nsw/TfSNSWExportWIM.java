/*
 * Exports raw vehicle records to a delimited CSV file for the TfNSW freight database. The chosen
 * FormatVariantEnum decides which TfSNSWExportWIMField columns appear. canExport refuses data
 * whose header is not recording VV and VA. doExport writes a header row of field names, then for
 * each vehicle runs applyOptions to regroup axles, fill a missing length, compute ESAL and store
 * the 2023 class. It formats the row and writes it only if the filter option accepts the vehicle.
 * applyOptions changes the records in the dataset itself. Progress is reported every 500 vehicles,
 * and the export can stop early.
 */
package solvedex.gcfreader.extensions.nsw;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.single.GCFM_SingleFileExport;
import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecComputedValue;
import solvedex.traffic.formats.operators.aus.Austroads2023Classifier;
import solvedex.traffic.formats.operators.aus.StandardAxleComputer;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class TfSNSWExportWIM extends GCFM_SingleFileExport {

    

    
    public static enum FormatVariantEnum implements IdDesc {

        /**
         * all adds every field in declaration order; the other variants start from all and remove
         * fields, so column order always follows the declaration order of TfSNSWExportWIMField.
         */
        all("All Options") {
            @Override
            public void addFields(List<TfSNSWExportWIMField> target) {
                for (TfSNSWExportWIMField f : TfSNSWExportWIMField.values()) {
                    target.add(f);
                }
            }
        },
        ar94("Austroads 93 Level 3") {
            @Override
            public void addFields(List<TfSNSWExportWIMField> target) {
                // List.remove(Object) drops the first matching field and ignores fields that are
                // absent.
                all.addFields(target);

                target.remove(TfSNSWExportWIMField.austroads_level_4_vehicle_classification_code);
                target.remove(TfSNSWExportWIMField.austroads_level_4_vehicle_classification_description);
                target.remove(TfSNSWExportWIMField.plate);

            }
        },
        ar23("Austroads 23 Level 4") {
            @Override
            public void addFields(List<TfSNSWExportWIMField> target) {
                all.addFields(target);

                /*add here what to remove...*/
                target.remove(TfSNSWExportWIMField.plate);
            }
        }
        ;

        public abstract void addFields(List<TfSNSWExportWIMField> target);

        @Override
        public String getId() {
            return name();
        }

        private final String description;

        @Override
        public String getDescription() {
            return description;
        }

        FormatVariantEnum(String d) {
            this.description = d;
        }
    }

    public static class TfSNSWExportWIMOptions {

        /**
         * Null by default, so applyOptions regroups with ar23Classifier unless a grouper is set
         * here.
         */
        SpacingAxleGrouper grouper94 = null;

        /**
         * The delimiter is appended after every field, including the last, so the header and every
         * row end with a trailing delimiter.
         */
        public char DELIM = ',';

        public FormatVariantEnum f = FormatVariantEnum.all;
       
        /**
         * Builds a new list from the current variant on each call, so changing f affects every
         * later call.
         */
        public final List<TfSNSWExportWIMField> fields() {
            List<TfSNSWExportWIMField> result = new ArrayList<>();
            f.addFields(result);
            return result;
        }

        public TfSNSWExportWIMField[] getOrderedFields() {
            final List<TfSNSWExportWIMField> fields = this.fields();
            TfSNSWExportWIMField[] result = new TfSNSWExportWIMField[fields.size()];
            fields.toArray(result);
            return result;
        }
        
        public TfSNSWExportWIMOptions() {
            ar23Classifier = new Austroads2023Classifier();
            ar23Classifier.options.isRoad = true;
        }
        /**
         * applyOptions casts its result to Double, so any replacement computer must return a
         * Double.
         */
        public VehicleRecComputedValue esalCalculator = new StandardAxleComputer();
        public final Austroads2023Classifier ar23Classifier;
        public TfSNSWExportWIMFilterOptionEnum filterOption = TfSNSWExportWIMFilterOptionEnum.all;
        
    }
    /**
     * match keeps vehicles whose 2023 class agrees with their 1994 class, mismatch keeps the rest,
     * and all keeps every vehicle.
     */
    public static enum TfSNSWExportWIMFilterOptionEnum {

         all( veh -> true),
         match( new Compare94And23ClassIDs(true) ),
         mismatch( new Compare94And23ClassIDs(false) );
        
        Predicate<VehicleRec> filter;
        TfSNSWExportWIMFilterOptionEnum(Predicate<VehicleRec> f ) {
            this.filter = f;
        }
    }
    
    public final TfSNSWExportWIMOptions options = new TfSNSWExportWIMOptions();

    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        List<FileExportContextUserParam.FileExportParam> result = super.getParamsOptions();
        result.add(FileExportContextUserParam.FileExportParam.createAsEnum("f",
                "Format",
                FormatVariantEnum.values(),
                FormatVariantEnum.all));
        return result;
    }

    @Override
    public String getId() {
        return "tfnsw_wimdb";
    }

    @Override
    public String getDescription() {
        return "TfNSW Freight Fusion DB";
    }

    @Override
    public String getOrigin() {
        return WKExportOriginEnum.TfNSW.getTitle();
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.csv.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }

    @Override
    public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
        // Only the data's own header is checked; imputedHeader is not consulted.
        return assertCanRun(data.data.header);
    }

    /**
     * A null result means the export may run; otherwise the result names the first of VV and VA
     * that is not recording.
     */
    private SingleFileExport.CannotExportData assertCanRun(RawTrafficDataHeader header) {
        if (!header.VV.isRecording()) {
            return headerDoesNotContainRequiredData("VV");
        }
        if (!header.VA.isRecording()) {
            return headerDoesNotContainRequiredData("VA");
        }
        return null;
    }

    /**
     * Grouping happens first. Length is recomputed only when it is zero or negative. The 2023
     * class is stored in vclassType[1], where the filter and Compare94And23ClassIDs read it.
     */
    private void applyOptions(VehicleRec veh) {
        if (options.grouper94 != null) {
             options.grouper94.accept(veh);
        } else {
            options.ar23Classifier.reGroup(veh);
        }
        
        if (veh.lengthMeters <= 0) {
            options.ar23Classifier.reLength(veh);
        }
        
        veh.esal = (Double) options.esalCalculator.apply(veh);
        veh.otherClassifications.vclassType[1] =  options.ar23Classifier.getValue(veh);
    }
    
    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader,  File toDir) throws Exception {
        // The output takes the input's base name with a .csv extension inside toDir; PrintWriter
        // truncates any existing file of that name.
        File result = new File(toDir,
                data.fileName.toStringNoExt() + "." + getExt());

        PrintWriter out = new PrintWriter(result);
        try {
            // Fields are resolved once so the header and every row share the same column order.
            final TfSNSWExportWIMField[] orderOfFields = options.getOrderedFields();
            for (TfSNSWExportWIMField f : orderOfFields) {
                out.print(f.name());
                out.print(options.DELIM);
            }
            out.println();
            out.flush();
            int vehicles = 0;
            // Held as a double so the progress ratio below uses floating-point division.
            double totalVehicles = data.data.numberOfObservations();
            for (VehicleRec veh : data.data .observations()) {

                applyOptions(veh);
                final ChannelData cd = data.header().getChannel(veh.channelID);
                StringBuilder sb = new StringBuilder();
                for (TfSNSWExportWIMField f : orderOfFields) {

                    sb.append(f.apply(cd, veh));
                    sb.append(options.DELIM);
                }
                // Filtering runs after applyOptions so it sees the freshly computed 2023 class;
                // rejected vehicles are formatted but not written.
                if (options.filterOption.filter.test(veh)) {
                    out.println(sb.toString());
                }
                // The counter includes filtered-out vehicles, so checks happen at vehicles 0, 500,
                // 1000 and so on; at 1000 of 4000 the progress reported is 0.25.
                if (vehicles % 500 == 0) {
                    out.flush();
                    final boolean shouldContinue = super.getContext().getCurrentFileProgress().test( (0.0d + vehicles) / totalVehicles);
                    if (!shouldContinue) {
                        // Stopping early still runs the finally block, so a partial file is closed
                        // and returned.
                        return result;
                    }
                }

                vehicles++;

            }
        } finally {
            out.flush();
            out.close();
        }

        return result;

    }

    // A level 4 (2023) class code is the level 3 (1994) class times 100 plus a sub-class.
    static class Compare94And23ClassIDs implements Predicate<VehicleRec> {
        /**
         * The value returned when the two class codes agree.
         */
        private boolean returnWhat;

        Compare94And23ClassIDs ( boolean r ) {
            this.returnWhat = r;
        }
        
        @Override
        public boolean test(VehicleRec veh) {
            final int ar94 = veh.getTCValue();
            final int ar23 = veh.otherClassifications.vclassType[1];
            // For class 10 and level 4 code 1003 the difference is 3, which counts as agreeing;
            // for code 1203 it is 203, which counts as differing.
            final int diff = ar23 - (ar94 * 100);
            if (Math.abs(diff) < 100) return returnWhat;
            return !returnWhat;
        }
        
    }
    
}
