/*
 * Writes the tags recorded for a file's vehicles as a CSV table, when the data carries vehicle
 * tags. canExport accepts only tagged data. doExport loads the tag file from the context, picks
 * columns from the chosen field set, and writes a header row followed by one row per tagged
 * vehicle. The fieldset user parameter selects the columns through the shared options object.
 */
package solvedex.gcfreader.exports.single;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.ArrayToStringFunction;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.VehicleRecTags;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.vehiclefieldtypes.VehicleFieldTypeEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

@SuppressWarnings("javadoc")
public class VehicleTagsExport extends GCFM_SingleFileExport {

    @Override
    public String getId() {
        return "vtags_csv";
    }

    @Override
    public String getDescription() {
        return "Vehicle Tags";
    }

    @Override
    public String getOrigin() {
        return null;
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.csv.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.header;
    }

    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        ArrayList<FileExportContextUserParam.FileExportParam> result = new ArrayList<>();
        result.add(FileExportContextUserParam.FileExportParam.createAsEnum("fieldset", "Set of vehicle fields to display in the details", CSVPVR_DisplaySequenceExport.VehicleFieldTypeFieldSet.values(), options.fieldSet));
        return result;
    }

    @Override
    public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
        // Only data of the tag-carrying subtype whose tag flag is set can be exported; any other
        // data is refused with reason code 128.
        if ((data instanceof RawTrafficDataPlusFilenameAndTags t) && t.getHasVehicleTags()) {
            return null;
        }
        return createCannotExportData(data, 128, null);
    }

    /**
     * This options object lives as long as the exporter, so a field set chosen for one export
     * stays in place. It is also the default offered by getParamsOptions.
     */
    public final VehicleTagsExportOptions options = new VehicleTagsExportOptions();

    protected File doExport(RawTrafficDataPlusFilename f, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
        File tagFile = getContext().tags().getVehicleTagFile(f.fileName);
        VehicleRecTags tags = new VehicleRecTags();
        tags.load(tagFile);
        // With no tags loaded, no file is written and null is returned.
        if (tags.size() == 0) {
            return null;
        }
        Function<Object[], String> toString = new ArrayToStringFunction(',');

        options.initFromUserParams(getContext().getUserParam());

        List<String> lines = new ArrayList<>();
        List<VehicleFieldTypeEnum> fields = new ArrayList<>();
        // The field set fills the list with its columns, and that order becomes the CSV column
        // order.
        options.fieldSet.set(fields);
        List<Function<VehicleRec, String>> bodyFields = new ArrayList<>();

        String[] headers = new String[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            // Column titles come from the context resources, while each column's value comes from
            // a function the field type creates.
            headers[i] = fields.get(i).apply(getContext().getResources());
            bodyFields.add(fields.get(i).createField());
        }

        lines.add(toString.apply(headers));

        for (VehicleRec v : tags) {
            Object[] line = toLine(v, bodyFields);

            lines.add(toString.apply(line));
        }

        // The file is named after the export id and extension, not after the source file.
        File result = newFile(toDir, getId() + "." + getExt());
        CopyUtils.storeStrings(lines, result);
        return result;
    }

    private Object[] toLine(VehicleRec v, List<Function<VehicleRec, String>> bodyFields) {
        Object[] result = new Object[bodyFields.size()];
        for (int i = 0; i < bodyFields.size(); i++) {
            result[i] = bodyFields.get(i).apply(v);
        }
        return result;
    }

    public static class VehicleTagsExportOptions extends ExportOptions {
        public CSVPVR_DisplaySequenceExport.VehicleFieldTypeFieldSet fieldSet = CSVPVR_DisplaySequenceExport.VehicleFieldTypeFieldSet.simplefortags;

        @Override
        public void doInitFromUserParams(FileExportContextUserParam userParam) {
            String fieldset = userParam.getNamedValue("fieldset");
            if (fieldset != null) {
                // valueOf throws on a name that matches no field set, so an unknown value fails
                // the export instead of falling back to the default.
                this.fieldSet = CSVPVR_DisplaySequenceExport.VehicleFieldTypeFieldSet.valueOf(fieldset);
            }
        }
    }
}
