/*
 * Sends a file to the relay over a SupplyChainConnection. The file comes from local storage or is
 * downloaded from an HTTP(S) address. doExec reads the parameters into a RelayInputParamSet and
 * gets the file through RelayInputParam. It checks the minimum length, then posts by data type:
 * content through postContentFile, geo as a GEO index, or gcf after an optional operator rewrite.
 * Downloaded files are temporary and are deleted on the normal path and when the length check
 * throws. getPath and getPostInput are static helpers that other commands reuse to build the same
 * connection path and parameter set.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.plugins.tsuplink.GCTrafficPath;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfreader.Downloader;
import solvedex.gcfreader.gcfoperators.ExportOperatorEnum;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFUriParser;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.sending.PostData;
import solvedex.relayapi.sending.SupplyChainFile;
import solvedex.relayapi.sending.SupplyChainResponse;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.io.File;

// solvedex.filemanager.scripts.relay
public class relay extends GCFMScriptedCommand {

	{
		super.setDescription(true, false, "Send a file to the SOLVEDEX relay");
	}

	@Override
	public boolean contextNeedsSignin(GCFMScriptedCommandContext context, JSONObjectFacade params) {
		return true;
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.webservice;
		result.addPath("input", "Local file or HTTP(S) path to download the file");
		result.add("countryid", "2 digit country code");
		result.add("serviceid");
		result.add("path");
		result.add("newfilename");
		result.add("chainid");
		result.add("deliveryref");
		result.add("key");
		result.add("dt", "Data type: content, geo or gcf. Defaults to content");
		result.addDouble("lat", "Latitude. Used if the file is either not gcf or the gcf contains no coordinate)");
		result.addDouble("lng", "Longitude. Used if the file is either not gcf or the gcf contains no coordinate)");
		result.addLong("inputminlength", "Minimum file length that may be relayed").setOptional(0);
	}

	enum DataType {
		content, geo, gcf
	};

	static GCTrafficPath getPath(GCFMScriptedCommandContext context, JSONObjectFacade params) {
		GCTrafficPath gcpath = new GCTrafficPath();
		getPath(context, params, gcpath);
		return gcpath;
	}

	static void getPath(GCFMScriptedCommandContext context, JSONObjectFacade params, GCTrafficPath gcpath) {
		// The country ID falls back to the signed-in user's country when the parameter is not
		// given.
		gcpath.countryID = context.substituteString(params, "countryid", context.getUser().getCountryID());
		gcpath.serviceID = context.substituteString(params, "serviceid");
		gcpath.chainID = context.substituteString(params, "chainid");
		gcpath.deliveryRef = context.substituteString(params, "deliveryref");
		gcpath.securityKey = context.substituteString(params, "key");
	}

	SupplyChainResponse postContentFile(SupplyChainConnection conn, File infile, String deliveryRef, GeoType geoType, String geoID, int year, int monthJanEq1, int date, int hour, int minute, Double lat, Double lng) throws Exception {
		PostData post = conn.send.newPost(deliveryRef);
		SupplyChainFile scf = post.newSimpleContentFile(infile, geoType.name(), geoID, year);

		scf.monthJanEq1 = monthJanEq1;
		scf.day = date;
		// The minute is recorded only when the hour is recorded: hour=-1 and minute=5 leaves both
		// unset.
		if (hour > -1) {
			scf.hour = hour;
			if (minute > -1) {
				scf.minute = minute;
			}
		}
		scf.lat = lat;
		scf.lng = lng;
		return post.postContent(scf);
	}

	/**
	 * Builds a parameter set whose default values match what doExec reads, so another command can
	 * prepare a relay call. The path is encoded as a counts URI for the given geo object and day.
	 */
	public static TypicalParams getPostInput(String input, String countryID, String chainID, String deliveryRef, GeoType geoType, String geoID, Double lat, Double lng, int year, int monthJanEq1, Integer date, Integer hour, Integer minute) {
		TypicalParams result = new TypicalParams();
		result.add("input").defaultValue = input;
		result.add("countryid").defaultValue = countryID;
		result.add("chainid").defaultValue = chainID;
		result.add("deliveryref").defaultValue = deliveryRef;
		GCFCountsSelectedPeriodUri uri = new GCFCountsSelectedPeriodUri(geoType, geoID);
		// A null date is passed to setDay as 0.
		uri.setDay(year, monthJanEq1, date != null ? date : 0);
		result.add("path").defaultValue = uri.toURIPathString();
		if (hour != null)
			result.addInt("hour", null, hour);
		if (minute != null)
			result.addInt("minute", null, minute);
		result.addDouble("lat", null, lat);
		result.addDouble("lng", null, lng);
		result.addLong("inputminlength", "Minimum file length that may be relayed").setOptional(0);
		return result;
	}

	static class RelayInputParamSet {
		int timeoutSec;
		RelayInputParam input;
		File infile;
		RawTrafficDataOperator operator;
		String path;
		String newname;
		Double lat = null;
		Double lng = null;
		DataType dt = DataType.content;
		GCTrafficPath gcpath;
		int hour = -1;
		int minute = -1;
		long infileMinLength;
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		context.uiService.assertSignedIn();
		RelayInputParamSet inputs = new RelayInputParamSet();
		// The download timeout defaults to 30 seconds when no "timeout" parameter is given.
		inputs.timeoutSec = context.substituteInt(params, "timeout", 30 /* sec */);
		inputs.input = new RelayInputParam(context.substituteString(params, "input"), inputs.timeoutSec);
		inputs.gcpath = getPath(context, params);
		inputs.path = context.substituteString(params, "path");
		inputs.newname = context.substituteString(params, "newfilename");
		inputs.infileMinLength = context.substituteLong(params, "inputminlength", 0l);
		// Any parse failure for lat, lng, dt or operator is swallowed and the field keeps its
		// default: null for lat, lng and operator, and content for dt.
		try {
			inputs.lat = Double.parseDouble(params.getString("lat"));
		} catch (Exception e) {
		}
		try {
			inputs.lng = Double.parseDouble(params.getString("lng"));
		} catch (Exception e) {
		}
		try {
			inputs.dt = DataType.valueOf(context.substituteString(params, "dt"));
		} catch (Exception e) {
		}
		try {
			inputs.operator = ExportOperatorEnum.getOperator(context.substituteString(params, "operator"));
		} catch (Exception e) {
		}
		// The result is null when a download produces no result; then the whole block is skipped
		// and the command returns null.
		inputs.infile = inputs.input.getFile(getID(), context);
		if (inputs.infile != null && inputs.infile.exists()) {
			if (inputs.infile.length() < inputs.infileMinLength) {
				// The try/finally deletes the downloaded temporary file even though the exception
				// thrown here propagates out of doExec.
				try {
					super.throwCommandCannotBeCompletedException("File length too small: " + inputs.infile.length());
				} finally {
					if (inputs.input.isDownload()) {
						// The command is about to exit. I must clean up after myself.
						inputs.infile.delete();
					}
				}
			}

			context.getCallback().getFeedback().test("Relay to " + inputs.path);
			SupplyChainConnection conn = context.getEngine().relayManager.getSupplyChain(inputs.gcpath.countryID, inputs.gcpath.chainID, inputs.gcpath.securityKey);
			SupplyChainResponse response = null;
			switch (inputs.dt) {
			case content: {
				// The "path" parameter must parse into a GCFCountsSelectedPeriodUri; it supplies
				// the geo type, ID and date of the posted file.
				GCFCountsSelectedPeriodUri uri = (GCFCountsSelectedPeriodUri) GCFUriParser.parsePathAndParams(inputs.path, (String) null);
				response = postContentFile(conn, inputs.infile, inputs.gcpath.deliveryRef, uri.object_type, uri.object_id, uri.getYear(), uri.getMonth(), uri.getDay(), inputs.hour, inputs.minute, inputs.lat, inputs.lng);
				break;
			}
			case geo: {
				GCFCountsSelectedPeriodUri uri = (GCFCountsSelectedPeriodUri) GCFUriParser.parsePathAndParams(inputs.path, (String) null);
				SupplyChainFile scf = new SupplyChainFile(inputs.infile, uri.object_type.name(), uri.object_id);

				scf.year = uri.getYear();
				scf.monthJanEq1 = uri.getMonth();
				scf.day = uri.getDay();
				scf.lat = inputs.lat;
				scf.lng = inputs.lng;
				PostData post = conn.send.newPost(inputs.gcpath.deliveryRef);
				response = post.postGEOIndex(scf);
				break;
			}
			case gcf: {
				if (inputs.operator != null) {
					// With an operator, the input file itself is decoded, transformed and
					// overwritten before posting, so a local input file is changed on disk.
					RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(inputs.infile, true);
					inputs.operator.operate(rtd);
					RawTrafficDataFileTXTEncoder.writeData(inputs.infile, rtd);
				}
				PostData post = conn.send.newPost(inputs.gcpath.deliveryRef);
				response = post.postGCF(inputs.infile);
				break;
			}
			}
			// Cleanup here covers only the normal path; if a post throws, this line is not
			// reached.
			if (inputs.input.isDownload()) {
				// The command is about to exit. I must clean up after myself.
				inputs.infile.delete();
			}
			if (response != null) {
				context.printToConsole("Relayed to", inputs.gcpath.chainID + " " + inputs.path);
				context.printToConsole("Response", response.getErrorMessage());
			}
			return response;
		}
		return null;
	}

	public void testPostImages() {

	}

	/**
	 * Wraps the "input" parameter. An address starting with "http", in any letter case (which
	 * includes https), is downloaded into the temp directory; anything else is resolved through
	 * the engine's file builder.
	 */
	static class RelayInputParam {
		private final String address;
		private Downloader.DownloadResult dlResult;
		private final int timeoutSec;

		protected RelayInputParam(String address, int timeoutSec) {
			super();
			this.address = address;
			this.timeoutSec = timeoutSec;
		}

		public boolean isDownload() {
			return address.toLowerCase().startsWith("http");
		}

		private File download(String cmdID, GCFMScriptedCommandContext context) throws Exception {
			Downloader dl = context.newDownloader();
			context.getCallback().getFeedback().test("Downloading " + address);
			this.dlResult = dl.download(address, timeoutSec, context.getTempDir(), Downloader.TreatToFile.serverfilename, true);
			// On failure, any download error is reported through onCommandError, and null is
			// returned so the caller skips the relay.
			if (dlResult.hasResult() == false) {
				if (dlResult.error != null)
					context.getCallback().onCommandError(null, -1, cmdID, dlResult.error);
				return null;
			}
			return dlResult.saveToFilename;
		}

		public File getFile(String cmdID, GCFMScriptedCommandContext context) throws Exception {
			if (isDownload()) {
				return download(cmdID, context);
			} else {
				return context.getEngine().getNewFileBuilder().newFile(address);
			}
		}

		public String toString() {
			return address;
		}
	}

}
