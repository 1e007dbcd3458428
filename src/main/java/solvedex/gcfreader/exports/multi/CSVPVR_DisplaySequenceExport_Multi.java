/*
 * Zips the CSVPVR_DisplaySequenceExport output of every input, either as one merged CSV or as one
 * CSV per input, depending on the "mergefiles" switch, which defaults to false. In merged mode
 * each input is exported to its own file, appended to an AppendLines buffer and deleted. The
 * buffer is then saved as pvrdisplay.csv, which is zipped and removed. In either mode an input
 * whose export throws is skipped without notice, and the callback gets no progress or error
 * reports.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.domod.AppendLines;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.single.CSVPVR_DisplaySequenceExport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CSVPVR_DisplaySequenceExport_Multi extends MultiFileExport {

    @Override
    public String getId() {
        return "zip_pvrdisplay";
    }

    @Override
    public String getDescription() {
        return new CSVPVR_DisplaySequenceExport().getDescription();
    }

    @Override
    public String getOrigin() {
        return null;
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.zip.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }

    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        List<FileExportContextUserParam.FileExportParam> result = new ArrayList<FileExportContextUserParam.FileExportParam>();
        // base params
        FileExportContextUserParam.FileExportParam p = new FileExportContextUserParam.FileExportParam("mergefiles", Boolean.class, "Merge Files", Boolean.FALSE);
        result.add(p);
        // custom params
        CSVPVR_DisplaySequenceExport e = new CSVPVR_DisplaySequenceExport();
        result.addAll(e.getParamsOptions());
        return result;
    }

    @Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        File result = this.newFile(toDir);
        CSVPVR_DisplaySequenceExport_MultiOptions options = new CSVPVR_DisplaySequenceExport_MultiOptions();
        options.initFromUserParams(context.getUserParam());
        // merge to single file?
        if(options.mergeToSingleFile) {
            int count = 0;
            // add all
            AppendLines appender = new AppendLines();
            for(MultiFileExportData rtd : data) {
                // local export
                CSVPVR_DisplaySequenceExport e = new CSVPVR_DisplaySequenceExport();
                e.setContext(context);
                // is this first
                e.options.addHeader = count == 0;
                // no header after first
                try {
                    // proceed single export
                    File saveTo = e.export(context.getUserParam().toString(), super.useMetricOrUSC, rtd, rtd.imputedHeader, toDir);
                    appender.append(saveTo);
                    count++;
                    // Each per-input file is removed once appended, so only the merged file is
                    // left to zip.
                    saveTo.delete();
                } catch (Exception e1) {
                    // ignore
                }
            }
            // output
            File hugeFile = this.newFile(toDir, "pvrdisplay.csv");
            try {
                appender.saveTo(hugeFile);
                // zip
                List<File> files = new ArrayList<File>();
                files.add(hugeFile);
                super.zip(files, result, true);
            }
            finally {
                // The finally block removes the merged CSV even when saving or zipping throws,
                // leaving at most the zip in toDir.
                hugeFile.delete();
            }
        }
        else {
            // Zip as multiple files
            ArrayList<File> files = new ArrayList<File>();
            for(MultiFileExportData rtd : data) {
                // local export
                CSVPVR_DisplaySequenceExport e = new CSVPVR_DisplaySequenceExport();
                e.setContext(context);
                try {
                    // proceed single export
                    File saveTo = e.export(context.getUserParam().toString(), super.useMetricOrUSC, rtd, rtd.imputedHeader, toDir);
                    // In this mode the per-input files stay in toDir and are handed to zip as they
                    // are.
                    files.add(saveTo);
                } catch (Exception e1) {
                    // ignore
                }
            }
            // zip
            super.zip(files, result, true);
        }
        return result;
    }


    // AUX classes

    static class CSVPVR_DisplaySequenceExport_MultiOptions extends ExportOptions {
        boolean mergeToSingleFile = false;

        @Override
        public void doInitFromUserParams(FileExportContextUserParam userParam) {
            // The current value is passed as the default, so the merge switch stays false when the
            // user parameters do not set it.
            this.mergeToSingleFile = userParam.getSwitch("mergefiles", this.mergeToSingleFile);

        }
    }

}
