package solvedex.filemanager.plugins.tsuplink;

import connectorapi.client.PostedFile;

import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.relayapi.SupplyChainConnection;

/**
 * Posts GCF
 *
 */
public class PostFileToGCTraffic2 extends PostFileToGCTraffic {

    public PostFileToGCTraffic2(SupplyChainConnection c, GCFReaderApplicationUser user, String referenceID){
        super(c, user, referenceID);
    }
    
    /**
     * Posts the file and throws the response error if there is one
     * 
     * @param postedFile
     * @throws Exception
    */
    public void postGCF(PostedFile postedFile, PostFilesCallback callback) throws Exception {
        // The response error is rethrown so callers treat a failed post like any other exception.
        Exception e = super.postGCF(postedFile.file).error;
        if(e != null){
            throw e;
        }
    }
    
}
