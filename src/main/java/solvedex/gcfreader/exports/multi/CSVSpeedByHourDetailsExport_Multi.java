/*
 * Runs CSVSpeedByHourDetailsExport on each input and zips all the resulting files into one
 * archive. The description, parameter options and main data type come from a shared default
 * instance. Each input is exported by a new instance given the current context, and the callback
 * receives progress before each input and the exception when an input fails.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.single.CSVSpeedByHourDetailsExport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CSVSpeedByHourDetailsExport_Multi extends MultiFileExport {
    /** default export */
    private CSVSpeedByHourDetailsExport defaultExport = new CSVSpeedByHourDetailsExport();

    @Override
    public String getId() {
        return "zip_speedbyhourdetails";
    }

    @Override
    public String getDescription() {
        return defaultExport.getDescription();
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
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        return defaultExport.getParamsOptions();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return defaultExport.getMainData();
    }

    @Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        // init
        ArrayList<File> files = new ArrayList<File>();
        int completed = 0;
        double total =  context.size();
        for(MultiFileExportData rtd : data) {
            callback.update(rtd.fileName.toString(), completed / total);
            CSVSpeedByHourDetailsExport e = new CSVSpeedByHourDetailsExport();
            e.setContext(context);
            try {
                // proceed single export
                File saveTo = e.export(context.getUserParam().toString(), super.useMetricOrUSC, rtd, rtd.imputedHeader, toDir);
                files.add(saveTo);
            } catch (Exception ex) {
                // A failed input is reported through the callback and left out of the zip, and the
                // loop moves on to the next input.
                callback.error(rtd.fileName.toString(), ex);
            }
            // track
            completed++;
        }
        // zip all
        File result = this.newFile(toDir);
        // The zip holds only the inputs that exported successfully; if every input fails, it is
        // built from an empty list.
        super.zip(files, result, true);
        return result;

    }
}
