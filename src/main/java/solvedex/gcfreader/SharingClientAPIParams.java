/*
 * Collects form parameters for one call to a sharing web API and sends them as a GET, a POST, a
 * file upload or a download. The constructor seeds userid, appid, actionid and format, and callers
 * may add more with put before calling one of the do methods. The parameter map goes to the URL
 * stem with a bearer token taken from the shared WebLoaderPlusSecurity. The web loader is used
 * only for downloads; everything else goes through HttpUtils.
 */
package solvedex.gcfreader;

import com.vaultagemedia.io.HttpUtils;

import solvedex.gcfuri.drivers.GCFReaderWebLoader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SharingClientAPIParams {
    private final WebLoaderPlusSecurity webloadPlusSecurity;
    private final String url_stem;
    private final HttpUtils http;
    private final long userID;
    private final HashMap<String, String> map = new HashMap<String, String>();


    /**
     * Holds the loader, token and user agent; its fields are public and are read again on each
     * request.
     */
    public static class WebLoaderPlusSecurity {

        public GCFReaderWebLoader webloader;
        public String securityKey;
        public String userAgent;
    }

    public SharingClientAPIParams(WebLoaderPlusSecurity p, String appID, HttpUtils h, long u, String actionID, String url, String format) {
        this.webloadPlusSecurity = p;
        http = h;
        userID = u;
        url_stem = url;
        put("userid", "" + userID);
        put("appid", appID);
        put("actionid", actionID);
        put("format", format);
    }
    
    public void put(String name, String value) {
        // A null name or value is dropped, so a null appID, actionID or format leaves that
        // parameter out; a repeated name replaces the earlier value.
        if (name != null && value != null) {
            map.put(name, value);
        }
    }

    /**
     * Every request method reads the endpoint through this method.
     */
    protected String getUrlStem() {
        return url_stem;
    }

    public InputStream doPost() throws Exception {
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("Authorization", "Bearer " + webloadPlusSecurity.securityKey);
        return http.post(getUrlStem(), map, headerParams, webloadPlusSecurity.userAgent, null, 60, null);
    }

    public InputStream doGet() throws Exception {
        Map<String, String> headerParams = new HashMap<String, String>();
        // GET sends the Authorization header only when a key is set, and passes 30 where the POST
        // passes 60.
        if (webloadPlusSecurity.securityKey!=null) headerParams.put("Authorization", "Bearer " + webloadPlusSecurity.securityKey);
        String urlStem = getUrlStem();
        return http.get(urlStem, map, headerParams, webloadPlusSecurity.userAgent, null, 30, null, false);
    }

    public void doPostFile(File file) throws Exception {
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("Authorization", "Bearer " + webloadPlusSecurity.securityKey);
        // The file is uploaded under the part name "content", together with the parameter map.
        http.postFile(new ArrayList<>(), webloadPlusSecurity.userAgent, "content", file, null, getUrlStem(), map, headerParams, null, null);
    }

    public File doDownload(File toDir) throws Exception {
        // Only the URL stem and a 60000 timeout reach the web loader; the parameter map and
        // headers are not sent.
        return webloadPlusSecurity.webloader.downloadFile(getUrlStem(), toDir, 60000);
    }

}
