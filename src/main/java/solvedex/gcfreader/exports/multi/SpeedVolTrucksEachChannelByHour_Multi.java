/*
 * Runs the single-file SpeedVolTrucksEachChannelByHour export once per input and zips the files it
 * produces into one archive. Description, origin and parameter options come from that delegate;
 * only the id, zip extension and main data type are set here.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.single.SpeedVolTrucksEachChannelByHour;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpeedVolTrucksEachChannelByHour_Multi extends MultiFileExport {

    /**
     * One instance serves both the metadata getters and every per-input export run.
     */
    final private SpeedVolTrucksEachChannelByHour delegate = new SpeedVolTrucksEachChannelByHour();
    
    @Override
    public String getId() {
        return "zip_speedvoltruckschannel";
    }

    @Override
    public String getDescription() {
        return delegate.getDescription();
    }

    @Override
    public String getOrigin() {
        return delegate.getOrigin();
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.zip.name();
    }

    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        return delegate.getParamsOptions();
    }
    
    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }     

    @Override
    public boolean getNeedsBodyData() {
        return true;
    } 
    
    @Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        File result = newFile(toDir);
        List<File> outputs = new ArrayList<>();
        
        double count = 0;
        for (MultiFileExportData d : data) {
            // The progress fraction counts the inputs finished before this one.
            callback.update(d.fileName.toString(), count / (double) context.size() );
            count++;
            
            
            SpeedVolTrucksEachChannelByHour.SpeedVolTrucksEachChannelByHourInputs inputs = SpeedVolTrucksEachChannelByHour.buildInputs(d, toDir, context.getUserParam());
            // Forced to false on each input's settings before the delegate runs.
            inputs.createFileOrAppendFile = false;
            
            File aFile = delegate.doExport(inputs );

            
            // Inputs for which the delegate returns null add nothing to the archive.
            if (aFile != null) {
                outputs.add(aFile);
            }
        }
        
        super.zip(outputs, result, true);
        return result;
    }
    
}
