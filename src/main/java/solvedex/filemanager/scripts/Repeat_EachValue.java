/*
 * Expands one "each value" JSON array into a list of strings, choosing the expansion by the
 * array's first element. matches selects a constant when the array has at least NUMBER_PARAMETERS
 * elements and its first string equals the constant name, ignoring case. toArray then appends the
 * generated values to the caller's list. done is a per-value hook that does nothing except in
 * RELAY_UNCLAIMED, which can claim each relay file once its value has been handled. Each constant
 * reads its own parameters from the later elements by fixed index.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONArrayFacade;

import solvedex.domod.PadZeroOperator;
import solvedex.filemanager.GeoJSONFeatureStationIDFactory;
import solvedex.filemanager.importdata.ImportUrisRunnable;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.GCFUriFileTypeEnum;
import solvedex.relayapi.ContentDataFile;
import solvedex.relayapi.ContentDataFileList;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.receiving.TrackRequest;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

public enum Repeat_EachValue {

	/**
	 * matches is overridden here to return false, so literal is never selected that way; the -1
	 * count would otherwise pass the size check for any array.
	 */
	literal(-1) {
		@Override
		public boolean matches(JSONArrayFacade eachvalue){
			return false;
		}
		@Override
		public void toArray(GCFMScriptedCommandContext context, JSONArrayFacade eachvalue, List<String> result) {
			// Every element from index 0 on goes through substituteString and is added in order,
			// so the list has as many entries as the array.
			for(int i=0;i<eachvalue.size();i++){
				result.add(context.substituteString(eachvalue.getString(i)));
			}
		}
	},
	DAY_OF_MONTH(3) {
		@Override
		public void toArray(GCFMScriptedCommandContext context, JSONArrayFacade eachvalue, List<String> result) {
			// Element 1 is the year and element 2 is a month numbered from 1, both read through
			// substituteInt; Calendar counts months from 0, hence the minus one.
			int year = context.substituteInt(eachvalue.getString(1));
			int monthJanEq0 = context.substituteInt(eachvalue.getString(2)) - 1;
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(year, monthJanEq0, 1, 0);
			// Steps one day at a time until the calendar rolls into the next month, so the count
			// follows the month's length: a 30-day month gives day numbers 1 to 30, and February
			// of a leap year gives 1 to 29.
			while(gc.get(Calendar.MONTH)==monthJanEq0){
				result.add(PadZeroOperator.twodigits.apply(gc.get(Calendar.DATE)));
				gc.add(Calendar.DATE, 1);
			}
		}
	},
	DAY_OF_CURRENT_MONTH(1) {
		@Override
		public void toArray(GCFMScriptedCommandContext context, JSONArrayFacade eachvalue, List<String> result) {
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendarTodayStart();
			// maxday is the day of month of the calendar from newGregorianCalendarTodayStart, and
			// the loop stops before it; when that day is 5, days 1 to 4 are added, and when it is
			// 1, nothing is added.
			int maxday = gc.get(Calendar.DATE);
			for(int day = 1;day<maxday;day++){
				result.add(PadZeroOperator.twodigits.apply(day));
				gc.add(Calendar.DATE, 1);
			}
		}
	},
	MONTH_OF_YEAR(1) {
		@Override
		public void toArray(GCFMScriptedCommandContext context, JSONArrayFacade eachvalue, List<String> result) {
			// Ignores every parameter but the name and always yields twelve entries, for months 1
			// to 12.
			int monthJanEq1 = 1;
			while(monthJanEq1<=12){
				result.add(PadZeroOperator.twodigits.apply(monthJanEq1));
				monthJanEq1++;
			}
		}
	},
    GEOJSON_FEATURECOLLECTION(4) {
        private void downloadHTTP(String url, GCFReaderApplication engine, File resultFile) throws Exception {
            engine.getWebLoader().download(url, resultFile);
        }
        private void downloadGCF(String gcf_uri_address, GCFReaderApplication engine, File resultFile) throws Exception {
            GCFUriGetListener listener = null;
            // A null listener is passed to fetch; any failure recorded on the returned file is
            // found by lookForException and rethrown.
            GCFUriFile file = engine.getBrowser().fetch(gcf_uri_address, listener);
            Exception e = ImportUrisRunnable.lookForException(file);
            if(e != null){
                throw e;
            }
            // Only a response of type geo is moved into resultFile.
            if(file.getFileType() == GCFUriFileTypeEnum.geo){
                file.response.getRawFile().renameTo(resultFile);
            }
        }
        @Override
        public void toArray(GCFMScriptedCommandContext context, JSONArrayFacade eachvalue, List<String> result) throws Exception {
            String uri = eachvalue.getString(1); // gcf uri address or file-uri location
            GeoJSONFeatureCollection geojsonFeatures = null;
            File jsonFile = context.newTempFile("json");
            // The parse has to run inside the try so it reads the temp file before the finally
            // deletes it, whether the download succeeded or threw.
            try {
                // An element 1 that starts with "gcf" in any letter case goes through the browser
                // fetch; any other address goes to the web loader.
                if(uri.toLowerCase().startsWith("gcf")){
                    downloadGCF(uri, context.getEngine(), jsonFile);
                }else{
                    downloadHTTP(uri, context.getEngine(), jsonFile);
                }
                // we should have downloaded a file
                geojsonFeatures = GeoJSONParser.parseFeatureCollection(jsonFile);
            } finally {
                jsonFile.delete(); // remove the source file in any event
            }
            // Element 3 names the feature property from which GeoJSONFeatureStationIDFactory
            // builds the value getter.
            String property = eachvalue.getString(3);

            // extract the station ID of each feature, deduplicated
            Function<GeoJSONFeature, String> getter = GeoJSONFeatureStationIDFactory.get(property);
            HashSet<String> IDs = new HashSet<>();
            for(GeoJSONFeature f:geojsonFeatures){
                String value = getter.apply(f);
                // Null and empty values are dropped, and the HashSet keeps one copy of each, so
                // the list order follows the set rather than the feature order.
                if(value != null && value.length()>0){
                    IDs.add(value);
                }
            }
            result.addAll(IDs);
        }
    },

	RELAY_UNCLAIMED(6){
		@Override
		public void toArray(GCFMScriptedCommandContext context, JSONArrayFacade eachvalue, List<String> result_fullurls) throws Exception {
			// All six elements are read by index through Repeat_RelayUnclaimedParams.
			Repeat_RelayUnclaimedParams params = new Repeat_RelayUnclaimedParams(eachvalue);
			String securityKey = params.securityKey(context);
			SupplyChainConnection conn = context.getEngine().relayManager
					.getSupplyChain(params.relay_serverid, params.chainID, securityKey);
			// Unclaimed files are listed with the filter string and claimTag; their count and
			// total megabytes go to the feedback callback before any URL is built.
			ContentDataFileList files = conn.receive.newTrack().getUnclaimed(params.unclaimedfilter, params.claimTag);
			context.getCallback().getFeedback().test(files.size() + " unclaimed files [" + files.mbytes() + " mb]");
			for(ContentDataFile f:files){
				// Files without a gcpath are skipped; every other file becomes service URL + '/' +
				// gcpath, which is the form done expects later.
				if(f.gcpath != null) {
					// create the full url path that needs to be imported
					result_fullurls.add(conn.service.URL + '/' + f.gcpath);
				}
			}
		}
		@Override
		public void done(String fullurl, JSONArrayFacade eachvalue, GCFMScriptedCommandContext context) throws Exception {
			// each claim param is -1, false, true
			Repeat_RelayUnclaimedParams params = new Repeat_RelayUnclaimedParams(eachvalue);
			// Nothing is claimed unless claimTag is above -1; in that case a new connection is
			// opened for this single file and closed in the finally.
			if(params.markasclaimed()) {
				SupplyChainConnection conn = context.getEngine().relayManager
						.getSupplyChain(params.relay_serverid, params.chainID, params.securityKey(context));
				try {
					// Recovers gcpath by cutting off the prefix that toArray added, so fullurl
					// must begin with this connection's URL + '/': with URL U, the value U/a/b
					// gives a/b.
					String gcpath = fullurl.substring((conn.service.URL + '/').length());
					TrackRequest.OperationResult r = conn.receive.newTrack().claimFile(gcpath, params.claimTag);
					if (!r.result) {
						// A failed claim throws with the server's message, or with an empty
						// message when there is none; a message on success is only printed.
						GCFMScriptedCommand.throwException((r.message != null ? r.message : ""));
					}
					if (r.message != null) {
						context.printToConsole("claimed", r.message);
					}
				} finally {
					conn.close();
				}
			}
		}
	};
	public final int NUMBER_PARAMETERS;
	Repeat_EachValue(int numParams){
		NUMBER_PARAMETERS = numParams;
	}
	/**
	 * Arrays shorter than NUMBER_PARAMETERS never match; for example, a three-element array
	 * starting with "day_of_month" selects DAY_OF_MONTH, but a two-element one does not.
	 */
	public boolean matches(JSONArrayFacade eachvalue) {
		if(eachvalue.size()>=NUMBER_PARAMETERS){
			return eachvalue.getString(0).equalsIgnoreCase(name());
		}
		return false;
	}
	public abstract void toArray(GCFMScriptedCommandContext context, JSONArrayFacade eachvalue, List<String> result2) throws Exception;
	/**
	 * Called per produced value together with its source array; the default does nothing.
	 */
	public void done(String fullurl, JSONArrayFacade eachvalue, GCFMScriptedCommandContext context) throws Exception{
	}
}
