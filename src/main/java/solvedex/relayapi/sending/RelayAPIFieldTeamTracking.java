package solvedex.relayapi.sending;

import solvedex.relayapi.SupplyChainConnection;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Field team messages sent through a supply chain: POST {chain}/fieldteam/{vehicleID}.
 */
public class RelayAPIFieldTeamTracking {
	private final SupplyChainConnection conn;

	public RelayAPIFieldTeamTracking(SupplyChainConnection conn) {
		this.conn = conn;
	}

	public StoreMessage newStoreVehicleMessage(String vehicleID) {
		return new StoreMessage(vehicleID);
	}

	public class StoreMessage {
		public final String vehicleID;

		StoreMessage(String vehicleID) {
			this.vehicleID = vehicleID;
		}

		/**
		 * Sends an activity of the vehicle, with the file when one is given.
		 * 
		 * @return the relay's answer
		 */
		public String sendActivity(String time, String activityID, File file, Properties properties) throws Exception {
			Map<String, Object> params = new LinkedHashMap<>();
			if (properties != null) {
				for (String key : properties.stringPropertyNames()) params.put(key, properties.getProperty(key));
			}
			params.put("activityid", activityID);
			params.put("time", time);
			return conn.post(conn.getChainUrl() + "/fieldteam/" + SupplyChainConnection.enc(vehicleID), params, file);
		}
	}
}
