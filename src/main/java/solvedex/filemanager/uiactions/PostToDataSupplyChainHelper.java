/*
 * Sends files to the project's data supply chain through the configured relay service.
 * shouldDisable reports whether posting is possible at all. Each post method builds a fresh
 * PostData through newPoster, which checks the relay server and the chain credentials, opens the
 * chain connection, and defaults the reference ID to the project's ID. postImage also derives
 * date, hour, minute and location fields from a traffic-data header before posting.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.DatePickerHelper;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCThrowException;
import solvedex.gcfreader.config.RelayService_Config;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.sending.PostData;
import solvedex.relayapi.sending.SupplyChainFile;
import solvedex.relayapi.sending.SupplyChainResponse;
import solvedex.security.GCCredentials;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.time.LocalDate;

public class PostToDataSupplyChainHelper {
    
    private final GCFileManager gcfm;
    public PostToDataSupplyChainHelper(GCFileManager gcfm) {
        this.gcfm = gcfm;
    }
    public RelayService_Config relay() {
        return gcfm.engine.config.getRelayService();
    }
    public boolean shouldDisable() {
        boolean canShareWithRelay = relay().getServerID() != null;
        boolean projectHasChainID = gcfm.getCurrentProject().getLocalSettings().supplyChainID != null;
        // Posting stays disabled unless both the relay server ID and the project's supply chain ID
        // are set.
        return ! ( canShareWithRelay && projectHasChainID );
    }
    
    private PostData newPoster(String referenceID) throws Exception 
    {                    
        // Only the server ID is rechecked here; the project's chain ID is checked only in
        // shouldDisable.
        if ( relay().getServerID() == null ) {
            GCThrowException.throwException("The relay service must be set on Project Tools");
        }
        
        GCCredentials creds = gcfm.getCurrentProject().getSupplyChainCredentials();
        
        if ( creds == null ) {
            GCThrowException.throwException("You must register credentials for this chain in My Account");
        }
        // The connection is looked up by the relay service enum's name together with the project's
        // credential ID and password.
        SupplyChainConnection conn = gcfm.engine.relayManager.getSupplyChain(
                relay().getWKRelayService().name(),  
                creds.getId(), creds.getPassword()                
        );

        if ( referenceID == null ) {
            // A null reference falls back to the project ID as a decimal string, so project 42
            // posts under "42"; postVideo always takes this path.
            referenceID = Long.toString( gcfm.getCurrentProject().getID() );
        }
        
        return conn.send.newPost(referenceID);
    }
    
    public SupplyChainResponse postGCF(String referenceID, File srcGCF) throws Exception {
        return newPoster(referenceID)
                        .postGCF(srcGCF);
    }
    public SupplyChainResponse postVideo(String cameraID, LocalDate startTime, File mp4) throws Exception {
        return newPoster(null)
                        .postVideo(cameraID, startTime, mp4);
    }
    public SupplyChainResponse postImage(File jpeg, String referenceID, RawTrafficDataHeader header) throws Exception {
        
        final long time = header.F.FD;
        // A zero file date returns null before any connection is opened, so nothing is posted for
        // an undated header.
        if ( time == 0 ) return null;
        final SupplyChainFile scf = new SupplyChainFile(jpeg, header.S.SI.geoType.name(), header.S.SI.getValue());
        // Date, hour and minute all come from the same FD timestamp, so they stay consistent.
        scf.setDate(  DatePickerHelper.getLocalDate(time).toLocalDate() );
        scf.hour = RawFmtUtils.getHour(time);
        scf.minute = RawFmtUtils.getMinute(time);
        
        // Latitude and longitude are filled in only when the header's geo point is set; otherwise
        // they keep their defaults.
        if ( header.S.SG.point.isSet() ) {
            scf.lat = header.S.SG.point.getLatitude();
            scf.lng = header.S.SG.point.getLongitude();
        }
        
        return newPoster(referenceID).postContent(scf);
    }
    
}
