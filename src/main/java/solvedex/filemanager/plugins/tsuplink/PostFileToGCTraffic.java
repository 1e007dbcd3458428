package solvedex.filemanager.plugins.tsuplink;

import solvedex.domod.DecimalFormatEnum;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcftags.HeaderField;
import solvedex.gcftags.HeaderFieldFactory;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.impl.GCRelayPostResponse;
import solvedex.relayapi.sending.SupplyChainFile;
import solvedex.relayapi.sending.SupplyChainResponse;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.time.LocalDate;
import java.util.Map;

/**
 * Wraps a relay supply chain connection and posts files under one reference ID; every post opens a
 * new post from that connection.
 */
public class PostFileToGCTraffic {

    private final DecimalFormatEnum df = DecimalFormatEnum.df6;
    private final SupplyChainConnection gcpath;
    private GCFReaderApplicationUser user;
    private final String referenceID;
    
    /**
     * The connection is required and checked here; user and referenceID are stored as given, and
     * user is read only when setting auth.
     */
    public PostFileToGCTraffic(SupplyChainConnection connection, GCFReaderApplicationUser user, String referenceID){
        if (connection == null){
            throw new NullPointerException("SupplyChainConnection must not be null");
        }
        this.gcpath = connection;
        this.user = user;
        this.referenceID = referenceID;
    }
    
    /**
     * 
     * @param f GCF file
     * @return the post response
     * @throws Exception 
    */
    public SupplyChainResponse postGCF(File f) throws Exception {
        // The GCF file is posted as is; the response is returned even when it carries an error.
        return gcpath.send.newPost(referenceID).postGCF(f);
    }

    /**
     * 
     * @param f file to post
     * @param renamedFile not used
     * @return the post response
     * @throws Exception 
     */
    public SupplyChainResponse postContent(File f, String stationID, String renamedFile, Double lat, Double lng) throws Exception{
        // Content posts are dated today, so the same file posted on another day gets another date;
        // renamedFile is not passed on.
        SupplyChainFile scf = SupplyChainFile.createAsDay(f, stationID, LocalDate.now(), lat, lng);
        return gcpath.send.newPost(referenceID).postContent(scf);
    }
    
    /**
     * 
     * @param f input file
     * @param groupID
     * @return the post response
     * @throws Exception 
     */
    public SupplyChainResponse postGEOIndex(File f, String groupID) throws Exception {
        // The group ID takes the place of the station ID, and no coordinates are sent.
        SupplyChainFile scf = SupplyChainFile.createAsDay(f, groupID, LocalDate.now(), null, null);
        return gcpath.send.newPost(referenceID).postGEOIndex(scf);
    }
    
    /**
     * 
     * @param endpoint the endpoint for the post response
     * @return endpoint data
     */
    private GCRelayPostResponse createGCRelayPostResponse(StringBuilder endpoint){
        GCRelayPostResponse result = new GCRelayPostResponse();
        result.endpoint = endpoint.toString();
        return result;
    }
    
    /**
     * 
     * @param password not used
     * @param securityKey bearer token, may be null
     * @param p request parameters
     * @param h request properties (sets Authorization)
     */
    private void setAuth(String password, String securityKey, Map<String,Object> p, Map<String,String> h) {
        // The user name always goes into the parameters; the Authorization header is added only
        // when a security key is given.
        p.put("j_username", user.getEmail());
        if (securityKey != null) {
            h.put("Authorization", "Bearer "+securityKey);
        }
    }

    
    
    // <editor-fold defaultstate="collapsed" desc="Unused Code Block">    
    private String _parsePath(String p, RawTrafficDataHeader header, RawTrafficDataFilename fn, String path) throws Exception {
        // recursive -- each match is replaced with a fixed string returned by field.get()
        //  everything else stays the same
        
        int pos1 = p.indexOf('{');
        if (pos1 == -1){
            return p;
        }
        int pos2 = path.indexOf('}', pos1);
        if (pos2 == -1){
            return p;
        }
        
        // Field names come from the text between the first brace of p and the next closing brace
        // after it.
        String fieldNameAndParam = path.substring(pos1+1, pos2);
        HeaderField hf = HeaderFieldFactory.createField(fieldNameAndParam, null);
        String newValue = hf.get(header);
        // Each pass replaces one brace pair with its field value, then recurses on the result
        // until no brace pair is left.
        return _parsePath(
                p.substring(0, pos1) + newValue + p.substring(pos2+1)
                , header
                , fn
                , path);
    }
// </editor-fold>
    
}
