/*
 * Holds the per-project settings that decide where and how files are uploaded: which cloud server
 * type, its URL, the data source or relay credentials ID, and how non-GCF files get a station ID
 * and parent directory. RunnableFileUploadTask reads these fields when it starts an upload.
 * addToFileManager registers one project attribute per uplink property, and the nested enums turn
 * a file path into a station ID or a parent-directory string.
 */
package solvedex.filemanager.plugins.tsuplink;

import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.gcftags.TextExtractor;
import solvedex.traffic.formats.IdDesc;

import java.io.File;
import java.util.Collection;
import java.util.function.Function;

/**
 * 
 * Client-specific settings
 * 
 */
public class ServerConnectionDetails{

    ///////////////////////////////////////////////////////////////////////////
    // CLOUD dependent
    ///////////////////////////////////////////////////////////////////////////

    protected CloudServerType cloudservertype = CloudServerType.trafficserver;

    /////////////////////////// TRAFFIC SERVER (3rd party)
    
    public String cloudserverurl = null;
    
    /**
     * Builds an HTTPS URL from the subdomain and app ID under a fixed host and also switches the
     * type to traffic server, so the two stay consistent.
     */
    public void setTrafficServerCloudUrl(String subdomain, String appID){
        this.cloudserverurl = "https://" + subdomain + ".wellalin.com/" + appID;
        this.cloudservertype = CloudServerType.trafficserver;
    }
    
    public String datasourceid = null;

    /**
     * The relay path reuses datasourceid as the credentials ID, so one field serves both server
     * types.
     */
    public String getRelayCredentialsID() {
        return this.datasourceid;
    }
    
    public boolean usegcf_or_unknown = true;    // true to post as GCF, otherwise post the file as content
    //////////////////////////// ANY FILE SIMPLE SETTINGS
    
    public SendParentDir unknown_sendparentdir = SendParentDir.none;
    public String unknown_ignoreext;
    /**
     * -1 is the default when no file name length is set.
     */
    public int unknown_filenamelength = -1;
    
    ///////////////////////////////////////////////////////////////////////////
    // Station ID
    ///////////////////////////////////////////////////////////////////////////
    
    public String local_sourcedir;
    public StationIDFormat unknown_stationidformat = StationIDFormat.none;
    public StationIDFormat image_stationidformat = StationIDFormat.none;
    public StationIDFormat xls_stationidformat = StationIDFormat.none;
    public StationIDFormat pdf_stationidformat = StationIDFormat.none;
    
    public void assertIsSet() throws Exception{
        // Delegates to the server type, so what counts as set depends on which cloud is chosen.
        this.cloudservertype.assertIsSet(this);
    }

    protected void addToFileManager(GCFileManagerPluginContext fileManager){
        // One attribute is added for each uplink property ID, in declaration order.
        for(UplinkPropertyID id : UplinkPropertyID.values()){
            PluginProjectProperty p = id.asPluginProjectProperty(fileManager);

            if(id.hasOptions){
                // Properties with options get a function that asks the property for its choices
                // each time it is applied, using the current property values.
                p.getOptions = new GetUplinkPropertyIDOptions(id, fileManager);
            }

            fileManager.addToAttributes(p);
        }
    }
    
    /**
     * Adapts an uplink property ID to the Function shape a plugin project property expects for its
     * options list.
     */
    static class GetUplinkPropertyIDOptions implements Function<Collection<? extends IdDesc>, Object[]> {

        private final UplinkPropertyID p;
        final GCFileManagerPluginContext fileManager;

        public GetUplinkPropertyIDOptions(UplinkPropertyID id, GCFileManagerPluginContext fileManager){
            this.p = id;
            this.fileManager = fileManager;
        }

        @Override
        public Object[] apply(Collection<? extends IdDesc> currentProps) {
            return p.getOptions(fileManager, currentProps);
        }

    }
    
    /**
     * Each constant derives a station ID from a file; none returns null, and the parentdir forms
     * need a path with enough parent directories, so a bare file name has none.
     */
    public enum StationIDFormat implements Function<String, String> {
        none
        {
            @Override
            public String getStationID(File f) {
                return null;
            }
        },
        ext // The extension of the file is the stationID (like .009)
        {
            @Override
            public String getStationID(File f) {
                return TextExtractor.TextFormatOpCode.ext.get(0, f.getName());
            }
        }
        ,parentdir
        {
            @Override
            public String getStationID(File f){
                // For /data/S12/x.gcf this gives S12.
                return f.getParentFile().getName();
            }
        }
        ,parentdir2
        {
            @Override
            public String getStationID(File f){
                // For /data/S12/day1/x.gcf this gives S12, the grandparent directory's name.
                return f.getParentFile().getParentFile().getName();
            }
        }
        ,firstunderscore
        {
            @Override
            public String getStationID(File f){
                return TextExtractor.TextFormatOpCode.firstunderscore.get(0, f.getName());
            }
        }
        ,first3
        {
            @Override
            public String getStationID(File f){
                // The first3 to first8 constants pass their count of 3 to 8 to the same right-hand
                // text extractor.
                return TextExtractor.TextFormatOpCode.first_toright.get(3, f.getName());
            }
        }
        ,first4
        {
            @Override
            public String getStationID(File f){
                return TextExtractor.TextFormatOpCode.first_toright.get(4, f.getName());
            }
        }
        ,first5
        {
            @Override
            public String getStationID(File f){
                return TextExtractor.TextFormatOpCode.first_toright.get(5, f.getName());
            }
        }
        ,first6
        {
            @Override
            public String getStationID(File f){
                return TextExtractor.TextFormatOpCode.first_toright.get(6, f.getName());
            }
        }
        ,first7
        {
            @Override
            public String getStationID(File f){
                return TextExtractor.TextFormatOpCode.first_toright.get(7, f.getName());
            }
        }
        ,first8
        {
            @Override
            public String getStationID(File f){
                return TextExtractor.TextFormatOpCode.first_toright.get(8, f.getName());
            }
        }
        ;
        
        public abstract String getStationID(File f);
        
        @Override
        public final String apply(String value) {
            // Lets a constant be used as a Function on a path string by wrapping it in a File.
            return getStationID(new File(value));
        }
        
        public static StationIDFormat fromID(String name){
            // Null or empty gives none; any other name is lower-cased first, so FIRST3 maps to
            // first3, and an unknown name makes valueOf throw IllegalArgumentException.
            if(name == null || name.length() == 0) return none;
            return StationIDFormat.valueOf(name.toLowerCase());
        }
    }
    
    public enum SendParentDir {
        none{@Override public String getDir(File sourceFile) {return null;}}
        ,parentdir{@Override public String getDir(File sourceFile){return sourceFile.getParentFile().getName();}}
        ,parentdir2{@Override public String getDir(File sourceFile){return sourceFile.getParentFile().getParentFile().getName() + "/" + sourceFile.getParentFile().getName();}} // a/b/c where c is current
        ;
        
        public static SendParentDir fromID(String name){
            // Matches names the same way as StationIDFormat.fromID: empty gives none, others are
            // lower-cased before lookup.
            if(name == null || name.length() == 0) return none;
            return SendParentDir.valueOf(name.toLowerCase());
        }
        
        public abstract String getDir(File sourceFile);
    }
 
}
