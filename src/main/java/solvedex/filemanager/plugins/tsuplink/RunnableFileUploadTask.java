/*
 * Uploads a list of file records to one of two back ends chosen by the project connection
 * settings: a third-party traffic server data source or a relay supply chain. init must be called
 * first to open the connection and build the poster, then run sends each file in order, records
 * the outcome on each record, and updates the plugin's progress. stopUploading sets a flag on the
 * shared callback, which makes the next per-file progress check throw and end the run. The
 * traffic-server connection is closed when run ends, however it ends.
 */
package solvedex.filemanager.plugins.tsuplink;

import com.wellalin.traffic.connectorapi.client.WellalinConnection;
import com.wellalin.traffic.connectorapi.client.actions.PostFileToDatasource;
import com.vaultagemedia.apputils.Nullifier;

import connectorapi.client.ConnectorAPIActionResult;
import connectorapi.client.PostedFile;
import connectorapi.utils.CompletionCallback;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.WKTagIDs;
import solvedex.gcfreader.SOLVEDEXCredentialsManager;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.impl.GCRelayPostResponse;
import solvedex.security.GCCredentials;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.List;

public class RunnableFileUploadTask implements Runnable {

    private WellalinConnection c;
    private PostFileToDatasource pfTrafficServer;
    private PostFileToGCTraffic2 pfGCTraffic;
    private List<TrafficServerFileRecord> gcFilesToSend;
    private final GCFileManager gcFM;
    private TrafficServerUplinkPlugin plugin;
    
    private PostFilesCallback callback;
        
    public String _referenceID;
    private GCCredentials credentials = null;

    private ServerConnectionDetails currentProjectConnection;

    RunnableFileUploadTask(TrafficServerUplinkPlugin plugin){
        this.plugin = plugin;
        this.gcFM = plugin.getContext().getFileManager();
    }
    
    /**
     * True from the moment init opens a traffic-server connection until run closes it in its final
     * block.
     */
    public boolean isRunning(){
        return c != null;
    }
    public void stopUploading(){
        if(callback != null){
            callback.stop();
        }
    }
    
    public void init(List<TrafficServerFileRecord> gcfts, ServerConnectionDetails currentProjectConnection, String referenceID) throws Exception{
        
        // Calling init again while a traffic-server connection is open fails, so a second upload
        // cannot replace the settings of one in progress.
        if(this.isRunning()){
            throw new Exception("Uploading is in progress.\nTo upload more files you must stop the current process or wait for it to finish");
        }

        this.gcFilesToSend = gcfts;
        
        this.currentProjectConnection = currentProjectConnection;
        
        
        referenceID = Nullifier.nullify(referenceID);
        // With no usable reference ID a timestamp-based one is made, such as gcfmuplink_ followed
        // by the current milliseconds.
        if(referenceID == null){
            referenceID = "gcfmuplink_" + System.currentTimeMillis();
        }
        this._referenceID = referenceID;
        
        // Only one poster is built: pfTrafficServer for a traffic server, pfGCTraffic for a relay;
        // run checks them in that order.
        if(currentProjectConnection.cloudservertype == CloudServerType.trafficserver){
        
            this.credentials = gcFM.engine.getCredentialsManager().getGCCredentials();
            c = WellalinConnection.open(currentProjectConnection.cloudserverurl, credentials.getId(), credentials.getPassword(), gcFM.getUserAgent());
            
            pfTrafficServer = new PostFileToDatasource(c);
            
            // The data source ID from the settings names the target data source.
            pfTrafficServer.dsName = currentProjectConnection.datasourceid;
        } else if (currentProjectConnection.cloudservertype == CloudServerType.relay){
            this.credentials = gcFM.engine.getCredentialsManager().getCredentials(SOLVEDEXCredentialsManager.WK_Prefixes.relay, currentProjectConnection.getRelayCredentialsID());
            
            SupplyChainConnection chain = gcFM.engine.relayManager.getSupplyChain(credentials.getId(), credentials.getPassword());
            
            pfGCTraffic = new PostFileToGCTraffic2(chain, gcFM.engine.user, referenceID);
        }
    }
    
  @Override
    public void run() {
        try {                       
        // The callback is created here rather than in init, so stopUploading before run starts has
        // nothing to stop.
        callback = new PostFilesCallback(gcFilesToSend.size());
        try{
            int done = 0;
            for(TrafficServerFileRecord rec : gcFilesToSend){
                // Throws when the upload was stopped; the exception leaves the loop, is reported
                // by handleException below, and the connection is still closed.
                callback.progress(done);
                // A null record is skipped but still counted in done, so progress still reaches
                // 1.0.
                if(rec != null){
                    if(rec.getSourceFile() == null || !rec.getSourceFile().exists()){
                        rec.f.setUploadResult(false, "File not found");
                    } else {
                        gcFM.messageLog.info("Uploading (" + (done+1) + ") " + rec.getFilename() + " ...");
                        long startFileTime = System.currentTimeMillis();
                        ConnectorAPIActionResult result = null;
                        // The total for this task is the record's size in bytes, with one main
                        // task.
                        CompletionCallback.TaskCompletionData tcd = new CompletionCallback.TaskCompletionData(callback, 1, rec.getSize()); // 1 main task, count is bytes to be sent
                        PostedFile postedFile = new PostedFile(rec.getSourceFile(), rec.hasParentDir() ? rec.getParentDir() : null);
                        
                        if(pfTrafficServer != null){   
                            
                            // The subtask index is the file's position in the list, and its total
                            // is the posted file's length.
                            CompletionCallback.SubtaskTracking stt = tcd.createSubtaskTracking(done, postedFile.length());                        
                            try{
                                result = pfTrafficServer.sendOneFileToDatasource(postedFile, stt);
                            }catch(Exception ex){
                                gcFM.messageLog.info("Failed to upload " + (done+1) + " " + ex.getMessage());
                                rec.f.setUploadResult(false, ex.getMessage());
                            }    
                        } else if(pfGCTraffic != null){
                            try{
                                // With usegcf_or_unknown set the file goes through the GCF
                                // endpoint; otherwise it is posted as content, using its parent
                                // directory name as station ID, parent/name as the renamed path,
                                // and 0 for latitude and longitude.
                                if(currentProjectConnection.usegcf_or_unknown){
                                    pfGCTraffic.postGCF(postedFile, callback);
                                } else {
                                    //OLD POST ANY FILE ENDPOINT
                                    File f = postedFile.file;
                                    pfGCTraffic.postContent(f, f.getParentFile().getName(), f.getParentFile().getName() + "/" + f.getName(), 0d, 0d);
                                }
                            } catch (GCRelayPostResponse.GCRelayPostResponseException ex){
                                gcFM.messageLog.info("Failed to upload " + (done+1) + " " + ex.response.toString());
                                rec.f.setUploadResult(false, ex.response.toString());
                            } catch(Exception ex){
                                gcFM.messageLog.info("Failed to upload " + (done+1) + " " + ex.getMessage());
                                rec.f.setUploadResult(false, ex.getMessage());
                            }
                        }
                        
                        // Only the traffic-server call assigns result; relay posts report failures
                        // through the exceptions above.
                        if(result != null){
                            long timeToUpload = System.currentTimeMillis() - startFileTime;
                            if(result.success()){
                                // Time is shown in whole seconds, so 2500 ms appears as 'Completed
                                // in 2 seconds'.
                                rec.f.setUploadResult(true, "Completed in " + (timeToUpload/1000) + " seconds");
                                this.setTagUploadedOk(rec);
                            } else {
                                rec.f.setUploadResult(false, result.text);
                            }
                        }
                    }
                }
                done++;
                // done is the count of records handled so far, so the 3rd of 4 sets progress to
                // 0.75; an empty list never reaches this division.
                plugin.setProgress((double)done / gcFilesToSend.size());
            }
            gcFM.messageLog.info("Upload total " + done + " files completed.");
        }finally{
            // Clearing the callback means stopUploading after the run has ended has no effect.
            callback = null;
        }
        
        } catch (Exception ex){
            gcFM.handleException(ex, "Posting files");
        } finally{
            try{
                if(c!= null){
                    // Closing and nulling c here makes isRunning false again, so init can be
                    // called for the next upload.
                    c.close();
                }
            }catch(Exception haveToIgnore){
                gcFM.messageLog.severe(haveToIgnore);
            }
            c = null;
        }
    }
    
    private void setTagUploadedOk(TrafficServerFileRecord rec){
        
        // Only GCF records carry the uploaded tag; it is set on the current project by the file's
        // name.
        if(rec.getFileType() != RecognizedFileTypeEnum.gcf) {
            return;
        }
        
        try {
            gcFM.getCurrentProject().getPs().tags().setValue(
                new RawTrafficDataFilename(rec.getSourceFile().getName())
                , WKTagIDs.uploaded.ordinal()
                , true, null);
        } catch (Exception ex) {
            gcFM.handleException(ex, rec);
        }
    }
}
