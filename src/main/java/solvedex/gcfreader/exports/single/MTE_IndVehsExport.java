/*
 * Exports individual vehicles as text through GCFileExporter, driven by a template file. The
 * template name defaults to "mte_indveh.txt", and the "template" user parameter may replace it.
 * The name is resolved through the export context and checked with assertTemplateFound. Its
 * absolute path then goes to the exporter, and the file that exec returns is the result. canExport
 * refuses data whose header lacks vehicle class.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcconvert.GCFileExporter;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MTE_IndVehsExport extends GCFM_SingleFileExport {

    public MTE_IndVehsExport() {
    }

    public String getId() {
        return "mte_indveh_txt";
    }

    public String getDescription() {
        return "MTE Individual Vehicles";
    }

    public String getOrigin() {
        return null;
    }

    public String getExt() {
        return WKFileExportFormatEnum.txt.name();
    }

    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }

    public String getDefaultTemplateFilename() {
        return "mte_indveh.txt";
    }

    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        new MTESurveyExportInputs();
        List<FileExportContextUserParam.FileExportParam> result = new ArrayList<FileExportContextUserParam.FileExportParam>();
        // Only the template name is offered as a user parameter.
        result.add(new FileExportContextUserParam.FileExportParam("template", String.class, "Template name", null));
        return result;
    }

    public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {

        // Code 122 is returned when the header's vehicle fields lack vclass.
        if (!data.header().VV.contains(VehicleFieldsEnum.vclass))
            return createCannotExportData(data, 122, data.header());
        else
            return null;
    }

    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

        GCFileExporter converter = new GCFileExporter(null, getId(), toDir, null);

        MTESurveyExportInputs inputs = new MTESurveyExportInputs();
        // The default is set before initFromUserParams, so a user-supplied "template" value
        // replaces it.
        inputs.setTemplate(getDefaultTemplateFilename());
        inputs.initFromUserParams(getUserParam());

        File templateFile = super.getContext().getTemplateFile(inputs.getTemplate());
        // Checked before the exporter runs, so a missing template stops the export here.
        assertTemplateFound(templateFile);

        return converter.exec(data, templateFile.getAbsolutePath());

    }

    /**
     * Adds nothing to ExportOptions, so the template getter and setter used above come from
     * ExportOptions.
     */
    public static class MTESurveyExportInputs extends ExportOptions {
    }

}
