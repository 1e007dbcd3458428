/*
 * Collects alerts from daily TIRTL status report PDFs. It takes a file or directory from a prompt,
 * parses each file and keeps one row per event whose status is not Ok. It then shows the rows in a
 * table viewer on the UI thread. Double-clicking a row opens two browser pages for that row's site
 * and device serial.
 */
package solvedex.filemanager.newproject.tupialarms;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.TextEditorTableWrapper;
import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.gcfreader.config.TUPIService;
import solvedex.gcfreader.extensions.ceos.CEOSDailyTIRTLStatusReportDecoder;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends ProjectMacro<TupiAlarmsInputs> {

    public Main() {
    }

    @Override
    public TupiAlarmsInputs getUserInputs(Map<String, Object> commonContext) throws Exception {
        TupiAlarmsInputs result = new TupiAlarmsInputs();

        // A null path ends the macro with no inputs.
        result.inputDir = this.prompt.recentSettings.promptDir("dir", "Directory containing inputs", null);

        if (result.inputDir == null) {
            return null;
        }

        return result;

    }

    @Override
    public boolean executeNoUI(TupiAlarmsInputs inputs, Map<String, Object> commonContext, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
        // One decoder instance parses every file in turn.
        final CEOSDailyTIRTLStatusReportDecoder decoder = new CEOSDailyTIRTLStatusReportDecoder();
        // Rows from all files go into one list so a single table can show them.
        final List<Object[]> outputLines = new ArrayList<>();
        
        for (File f : inputs.getFiles()) {
            
            
            // Progress messages go to the consumer: the file name, then the report's client ID and
            // date.
            consumer.test("Parsing " + f.getName());
            CEOSDailyTIRTLStatusReportDecoder.CEOSDailyTIRTLStatusReport report=decoder.parsePDF(f);
            consumer.test(report.clientID + " " + RawFmtUtils.ISO8601_DATEONLY_format(report.getTime()));
            
            for (CEOSDailyTIRTLStatusReportDecoder.StatusEventRec evt : report.events) {
                String line = RawFmtUtils.ISO8601_DATEONLY_format(report.getTime()) + " "
                        + evt.Site_ID + " " + evt.Status + " " + evt.Comments;

                // Only events whose status is not Ok become rows. The column order is date, site
                // ID, serial, status, location, group, comments, which matches the table headers
                // below.
                if (evt.Status != CEOSDailyTIRTLStatusReportDecoder.CEOSDailyTIRTLStatus.Ok)
                    outputLines.add(new Object[] { RawFmtUtils.ISO8601_DATEONLY_format(report.getTime()) , evt.Site_ID, evt.Device_Serial, evt.Status, evt.Site_Location, evt.group, evt.Comments});
    

            }
        }
        
        // The table is built only after every file is parsed and is handed to runLater to be
        // shown. For example, 3 files holding 5 non-Ok events give the title "3 reports containing
        // 5 alerts".
        GCFileManager.runLater.accept( () -> {
        
                            String title=inputs.getFiles().size()+" reports containing "+outputLines.size()+" alerts";

                            gcfm.popupWindows.showTableViewer("CEOS Alerts",
                              title, new String[] { 
                                  "Date", "Site ID", "Serial", "Status", "Location", "Group", "Comment" 
                                  }, outputLines,
                                  new DoClickEventOpenWhatAmI(gcfm), null, null  );
     });

        
        return true;
    }
    
    //Double click event
    static class DoClickEventOpenWhatAmI 
           implements Consumer<TextEditorTableWrapper.TextEditorControllerRow>
    {
        /**
         * Holds the file manager, which supplies engine config, CRM lookup and the external
         * browser to the handler.
         */
        final GCFileManager gcfm;

        DoClickEventOpenWhatAmI(GCFileManager gcfm) {
            this.gcfm = gcfm;
        }
        
            @Override
            public void accept(TextEditorTableWrapper.TextEditorControllerRow t) {
                // This service ID is used unless the configured TUPI service supplies its own.
                String s="vicroads";
                TUPIService tupi=gcfm.engine.config.getTUPIService();
                if (tupi.serviceID!=null)
                    s=tupi.serviceID;
                    
                  // Field 2 of the row is the serial and field 1 is the site ID, following the
                  // column order of the rows built above.
                  String tupiUrl = tupi.url+"/mobile/?s="+s+"&p=view_component&serial="+t.getAllFields()[2];  
                  String whatamiUrl = gcfm.engine.crm.getWhatamiEndpoint(t.getAllFields()[1]);
                  

                    // Each page opens in its own try block, so a failure opening the first page is
                    // reported and the second page is still attempted.
                    try {
                        gcfm.fs.externalBrowser.show(whatamiUrl);
                    } catch (Exception ee) {
                        gcfm.handleException(ee, whatamiUrl);
                    }


                    try {
                        gcfm.fs.externalBrowser.show(tupiUrl);
                    } catch (Exception ee) {
                        gcfm.handleException(ee, tupiUrl);
                    }
            }
    }

}
