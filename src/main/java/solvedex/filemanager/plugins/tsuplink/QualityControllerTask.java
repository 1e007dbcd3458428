/*
 * Runs an online quality-control report over each GCF record in a list on a background thread and
 * stores the summary and details text on the record. Other record types are counted for progress
 * but not checked. When the loop ends without cancellation, the plugin is told that QC has
 * finished.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.traffic.onlineqc.NumericDataFormat;
import solvedex.traffic.onlineqc.OnlineQCReportData;
import solvedex.traffic.onlineqc.TextReportPrinter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;

public class QualityControllerTask extends Task<Void> {

    private final TrafficServerUplinkPlugin plugin;
    private final List<TrafficServerFileRecord> files;

    /**
     * The constructor is private, so instances are made only through start; a null list becomes an
     * empty one and the task then does nothing but report completion.
     */
    private QualityControllerTask(TrafficServerUplinkPlugin plugin, List<TrafficServerFileRecord> allfiles){
        this.plugin = plugin;
        this.files = allfiles != null ? allfiles : new ArrayList<>();
    }

    /**
     * 
     * @return the started daemon thread running the QC task
     */
    public static Thread start(TrafficServerUplinkPlugin plugin, List<TrafficServerFileRecord> allfiles){
        Thread th = new Thread(new QualityControllerTask(plugin, allfiles), "GC QualityControl");
        // As a daemon, the QC thread will not keep the application alive on exit.
        th.setDaemon(true);
        th.start();
        return th;
    }

	@Override
	protected Void call() throws Exception {
        
        // A negative work-done value shows the JavaFX progress as indeterminate until the first
        // file is counted.
        this.updateProgress(-1.0, 1.0);
        int countFiles = 0;
        
        NumericDataFormat fmt = new NumericDataFormat();

        // All GCF statuses are cleared before any report is built, so a cancelled run leaves no
        // results from an earlier run mixed with the new ones.
        for(TrafficServerFileRecord rec : this.files){
            if(rec.getFileType() == RecognizedFileTypeEnum.gcf){
                rec.f.clearQCStatus();
            }
        }

        for(TrafficServerFileRecord rec : this.files){
            // Returning here skips performQC_Finished, so the plugin is only told about runs that
            // went through every record.
            if(this.isCancelled()){
                return null;
            }
            try{
                // Every record is counted, GCF or not, so with 4 records progress goes 1/4, 2/4,
                // 3/4, 4/4.
                countFiles++;

                if(rec.getFileType() == RecognizedFileTypeEnum.gcf){
                    File source = rec.f.getSourceFile();
                    
                    if(source != null){
                        this.updateMessage(source.getName());
                        OnlineQCReportData qcresult = OnlineQCReportData.buildReport(source.getAbsolutePath(), null);
                        
                        TextReportPrinter p = new TextReportPrinter();
                        TextReportPrinter.StringOutputs strings = p.toStrings(qcresult, fmt);
                        rec.f.setQCStatus(strings.toSummary(), strings.toDetails());
                    } else {
                        plugin.getContext().info("QualityController encountered null source " + rec.getFilename());
                    }
                }

                // Progress is updated inside the try, so a record whose report throws leaves the
                // bar at its previous value until the next record.
                this.updateProgress(countFiles, files.size());
            }catch(Exception e){
                //swallow
            }
        }

        plugin.performQC_Finished();
		return null;
	}

}
