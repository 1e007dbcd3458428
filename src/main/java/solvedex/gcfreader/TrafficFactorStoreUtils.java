/*
 * Talks to a remote factor store through the parent application's web loader. A search by project,
 * year, position, route and RFC returns a JSON array that becomes FactorSet entries. The factors
 * of a chosen set are downloaded to a file, decoded as raw traffic text data and turned into an
 * annual factor table.
 */
package solvedex.gcfreader;

import com.vaultagemedia.io.json.SimpleJSONParser;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.reports.numeric.dow_aadtdf_month;
import solvedex.traffic.formats.RawTrafficData;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrafficFactorStoreUtils {
    final GCFReaderApplication parent;
    public TrafficFactorStoreUtils(GCFReaderApplication p) {
        this.parent = p;
    }
    public List<FactorSet> getTrafficFactorSets(long remoteProjectID, int year, double lat, double lng, String routeID,int RFC) throws Exception {
        String url = parent.getWebLoader().getGCUrlBuilder().getFactorStoreSearch(remoteProjectID, year, lat, lng, routeID,RFC );
        HttpURLConnection urlConn = parent.getWebLoader().openConnectionGet(url, 5, 5, false);
        
        InputStream in = urlConn.getInputStream();
        try {
            
            return convertFactorSets(in);
        } finally {
            // The stream is closed in finally, so it is released even when parsing throws.
            in.close();
        }
    }

    public dow_aadtdf_month.AnnualFactorTable getFactors(long remoteProjectID, String factorSetID, File saveToFilename) throws Exception {
        String url = parent.getWebLoader().getGCUrlBuilder().getFactorStoreFactors(remoteProjectID, factorSetID);
        // The download is written to disk first and then read back, so the saved file stays
        // available to the caller.
        parent.getWebLoader().download(url, saveToFilename);
        
        return convertFactors(saveToFilename);
    }
    
    public List<Object> getStations(long remoteProjectID, String regionID) {
        ArrayList<Object> result = new ArrayList<Object>();
        return result;
    }
    
    public dow_aadtdf_month.AnnualFactorTable convertFactors(File saveToFilename) throws Exception {
        RawTrafficData result = RawTrafficDataFileTXTDecoder.loadFromFile(saveToFilename, true);
        return dow_aadtdf_month.toFactorTable(result);
    }
    
    public List<FactorSet> convertFactorSets(InputStream in) throws Exception {
        List items = SimpleJSONParser.parseArray(in, null);
        ArrayList<FactorSet> result = new ArrayList<FactorSet>();
        for(Object o:items) {
            // Each array element must be a JSON object; anything else fails the cast.
            result.add(convert((Map)o));
        }
        return result;
    }
    
    private FactorSet convert(Map o) {
        FactorSet result = new FactorSet();
        // A missing "id" or "description" makes toString throw, which aborts the whole conversion.
        result.ID = o.get("id").toString();
        result.description = o.get("description").toString();
        return result;
    }
    
    
    public static class FactorSet {
        public String ID;
        public String description;
        /**
         * convert never sets these flags, so they stay false.
         */
        public boolean hasACF, hasSDF;
    }
}
