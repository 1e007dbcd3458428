/*
 * Downloads unclaimed package deliveries from the relay into the temp directory. It delegates
 * sign-in and parameter definitions to an embedded relay instance and uses relay.getPath to build
 * the supply-chain connection. Each unclaimed package for the given claim tag is fetched with
 * deliverPackage, and the resulting file is printed.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.plugins.tsuplink.GCTrafficPath;
import solvedex.relayapi.DataPackage;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.receiving.TrackRequest;
import solvedex.relayapi.sending.SupplyChainResponse;

import java.io.File;
import java.util.List;

// solvedex.filemanager.scripts.relaydelivery
public class relaydelivery extends GCFMScriptedCommand {

	private final relay r;

	{
		r = new relay();
		super.setDescription(true, true, "Download a package delivery from the SOLVEDEX relay");
	}

	@Override
	public boolean contextNeedsSignin(GCFMScriptedCommandContext context, JSONObjectFacade params) {
		return r.contextNeedsSignin(context, params);
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
		r.setTypicalParams(result);
	}

	static class relaydelivery_params {
		GCTrafficPath gcpath;
		File landingDirectory;
		int claimTag = 0;

		/**
		 * True for any claim tag of zero or more; the default 0 gives true.
		 */
		public boolean markasclaimed() {
			return claimTag > -1;
		}
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		relaydelivery_params _params = new relaydelivery_params();
		_params.gcpath = relay.getPath(context, params);

		SupplyChainConnection conn = context.getEngine().relayManager.getSupplyChain(_params.gcpath.countryID, _params.gcpath.chainID, _params.gcpath.securityKey);
		_params.landingDirectory = context.getTempDir();
		// The claim tag defaults to 0 and selects which unclaimed deliveries are listed and which
		// tag is used when delivering.
		_params.claimTag = params.getInt("claimtag", 0);
		TrackRequest track = conn.receive.newTrack();
		List<DataPackage> pcks = track.getUnclaimedDeliveries(_params.claimTag);
		for (DataPackage pck : pcks) {
			context.printToConsole(pck.ID + " [" + _params.claimTag + "] " + pck.getUnclaimed(_params.claimTag));
			SupplyChainResponse zip = track.deliverPackage(pck.ID, true, true, _params.landingDirectory, _params.claimTag);
			context.printToConsole(zip.resultFile);
		}
		return null;
	}
}
