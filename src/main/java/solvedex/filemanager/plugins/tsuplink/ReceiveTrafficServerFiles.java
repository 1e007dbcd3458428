/*
 * Collects upload records as a project scan reports raw traffic data headers. Each reported file
 * is resolved inside the project's bound directory, registered in the upload registry directory,
 * and wrapped as a GCF record. Files with timeless names are skipped unless addTimelessFiles is
 * set. Image and unknown records are added through their own methods, and the GCF ones can be
 * filtered back out of the shared list.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.project.RawTrafficDataHeaderReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used by TSUplink in order to receive file records
 * 
 */
public class ReceiveTrafficServerFiles implements RawTrafficDataHeaderReceiver, Iterable<TrafficServerFileRecord> {

    private final KeyProjectFiles keyProjectFiles;

    protected final List<TrafficServerFileRecord> records = new ArrayList<>();
    
    private final File fileRegistryDir;

    /**
     * Must be set before the scan starts, since receive reads it for every file.
     */
    public boolean addTimelessFiles = false;
    
    protected ReceiveTrafficServerFiles(KeyProjectFiles keyProjectFiles, File fileRegistryDir){
        this.keyProjectFiles = keyProjectFiles;
        this.fileRegistryDir = fileRegistryDir;
    }
    
    
    @Override
    public boolean onStart(int numberOfFiles) {
        // Any number of files is accepted.
        return true;
    }

    @Override
    public RawTrafficDataHeaderReceiver.ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
        // Skipped files still return normal so the scan carries on with the next one.
        if(file.fileName.isTimeless() && !addTimelessFiles){
            return RawTrafficDataHeaderReceiver.ReceiveResponse.normal;
        }

        File rawFile = new File(keyProjectFiles.getBoundDir(), file.fileName.toString());
        
        //check registry before reading file
        UploadedFileRegistryRecord registry = UploadedFileRegistryRecord.fromGCF(fileRegistryDir, rawFile);
        
        // If storing the registry entry or building the record throws, the file is left out of
        // records and the scan is still told to continue.
        try{
            registry.store(file.getStationID(), rawFile);

            TrafficServerFileRecord rec = new TrafficServerFileRecord_GCF(file, registry);
            records.add(rec);
        }catch(Exception e){
            // swallow
        }
        
        return RawTrafficDataHeaderReceiver.ReceiveResponse.normal;
    }

    @Override
    public Iterator<TrafficServerFileRecord> iterator() {
        return records.iterator();
    }

    public TrafficServerFileRecord_Img addImage(UploadedFileRegistryRecord registry) {
        TrafficServerFileRecord_Img result = new TrafficServerFileRecord_Img(registry);
        records.add(result);
        return result;
    }
    
    public TrafficServerFileRecord_Unknown addUnknown(UploadedFileRegistryRecord registry){
        TrafficServerFileRecord_Unknown result = new TrafficServerFileRecord_Unknown(registry);
        records.add(result);
        return result;
    }

    /**
     * Returns a new list in the order records were added, so changing it does not change records.
     */
    public List<TrafficServerFileRecord> getGCFRecords() {
        final RecognizedFileTypeEnum USE_FILETYPE = RecognizedFileTypeEnum.gcf;
        
        ArrayList<TrafficServerFileRecord> result = new ArrayList<>();
        for(TrafficServerFileRecord rec : this.records){
            if(rec.getFileType() == USE_FILETYPE){
                result.add(rec);
            }
        }
        return result;
    }
}
