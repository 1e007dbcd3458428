/*
 * Runs the single-page traffic summary export once per data set and packs all resulting files into
 * one zip archive. The description, main data kind and parameter options come from a single
 * exporter, so both variants offer the same choices.
 */
package solvedex.gcfreader.extensions.goldenplains;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @see {@link GoldenPlainsTrafficSummaryReport}
 */
public class GPTrafficSummaryReportExportMulti extends MultiFileExport {

    private GPTrafficSummaryReportExportSingle delegate = new GPTrafficSummaryReportExportSingle();

    @Override
    public String getId() {
        return "gp_trafficsummary_multi";
    }

    @Override
    public String getDescription() {
        return delegate.getDescription();
    }

    @Override
    public String getOrigin() {
        return WKExportOriginEnum.GoldenPlains.getTitle();
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.zip.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return delegate.getMainData();
    }

    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        return delegate.getParamsOptions();
    }

    @Override
    protected File doExport(FileExportContext context,
            Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        // delegate to the single file exporter.
        GPTrafficSummaryReportExportSingle d = new GPTrafficSummaryReportExportSingle();
        // The exporter created here gets this export's context, so templates, project and
        // organization settings resolve the same way for every file.
        d.setContext(context);
        List<File> files = new ArrayList<>();
        for (MultiFileExportData e : data) {
            // Each item is exported with its own imputed header into the shared target directory,
            // and each result is kept for the archive.
            File f = d.doExport(e, e.imputedHeader, toDir);
            files.add(f);
        }
        // zip all files
        File output = super.newFile(toDir, getId() + "_" + System.currentTimeMillis() + "." + getExt());
        // The archive name is the exporter id, an underscore, the current time in milliseconds and
        // the zip extension, and the archive is written to the same directory.
        super.zip(files, output, true);

        return output;
    }

}
