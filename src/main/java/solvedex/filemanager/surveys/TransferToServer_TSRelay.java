/*
 * Delivers events through the engine, choosing the route per event. Events with a raw data file go
 * to a relay supply chain, looked up by the chain ID and security key. The rest go to a TUPI
 * connection looked up by service ID and vehicle ID. Whatever the chosen connection returns is
 * passed back as the send result. The transfer path argument is not consulted here.
 */
package solvedex.filemanager.surveys;

import solvedex.fieldteam.surveys.FieldTeamEvent;
import solvedex.filemanager.plugins.tsuplink.GCTrafficPath;
import solvedex.gcfreader.extensions.wellalin.TUPIConnection;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.sending.RelayAPIFieldTeamTracking;

/**
 * Sends events through the relay supply chain when they have a raw data file,
 * otherwise through the TUPI connection.
 */

public class TransferToServer_TSRelay extends TransferToServer_Abstract {

 /**
  * Supplies the chain ID, security key and service ID used to pick the connection.
  */
 private final GCTrafficPath trafficPath;

 public TransferToServer_TSRelay(GCTrafficPath trafficPath) {
  this.trafficPath = trafficPath;
 }

 @Override
 protected Object sendOneEvent(SurveyManagerPlugin.TransferPath path, String fieldVehicleID, FieldTeamEvent e) throws Exception {
   // Wraps the event and vehicle ID in a message, passing null as the third argument.
   FTEventMessageWithFile ep = new FTEventMessageWithFile(fieldVehicleID, e,null);
   Object ftpResult = sendOneEvent(ep);
   return ftpResult;
  }
 
 /**
  * Reaches the engine through plugin, so init must have run first.
  */
 public Object sendOneEvent(FTEventMessageWithFile ep) throws Exception {
   Object response = null;
   String timeStr = ep.getTimeStr();
   // Both routes send the same time string, activity ID, file and payload; only the connection
   // differs.
   if (ep.fte.hasRawDataFile()) {
    SupplyChainConnection conn = plugin.getEngine().relayManager.getSupplyChain(trafficPath.chainID, trafficPath.securityKey);
    RelayAPIFieldTeamTracking.StoreMessage s = conn.fieldTeam.newStoreVehicleMessage(ep.fieldVehicleID );
    response = s.sendActivity(timeStr, ep.fte.getActivityID(), ep.theFile, ep.p);
   }
   else {
    TUPIConnection conn = plugin.getEngine().getTUPIConnection(trafficPath.serviceID, ep.fieldVehicleID);
    response = conn.sendActivity(timeStr, ep.fte.getActivityID(), ep.theFile,ep.p);
   }
   return response;
 }
  
 }
