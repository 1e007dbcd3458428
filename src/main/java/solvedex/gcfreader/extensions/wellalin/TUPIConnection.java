/*
 * Sends an activity record to a remote tracking endpoint whose address is built from the base URL,
 * the service ID and the vehicle ID. With a file, the record is a multipart upload of the file
 * along with the parameters; without one, it is a plain post whose reply is read as UTF-8 text.
 */
package solvedex.gcfreader.extensions.wellalin;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.CompletionCallback_SubtaskTracking;
import com.vaultagemedia.io.HttpUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

public class TUPIConnection{
    private final String url;
    private final String serviceID;
    private final HttpUtils http;
    private final String vehicleID;

    public TUPIConnection(String url, String svcID, String vehicleID, HttpUtils http) {
        this.url       = url;
        this.serviceID = svcID;
        this.vehicleID = vehicleID;
        this.http      = http;
    }
    /**
     * Properties are copied in first, so activityid and time overwrite any properties with the
     * same keys; the reply text is captured and returned only on the path without a file.
     */
    public String sendActivity(String time,String activityID,File theFile,final Properties properties) throws Exception{
        final Map<String,Object> params = new HashMap<String,Object>();
        
        // copy the properties into the request parameters
        for(final Object key:properties.keySet())
            params.put(key.toString(), properties.getProperty(key.toString()));
        
        params.put("activityid",activityID);
        params.put("time",time);
        final Map<String,String> headers = new HashMap<String,String>();
        
        final ArrayList<HttpCookie> inputCookies = new ArrayList<>();
        
        final String renamedFilename               = null;
        final CompletionCallback_SubtaskTracking callback = null;
        String               result                     = null;
        
        final Function<Object,Exception> err = new PostMessageErrorDetector();
        if(theFile!=null)
            this.http.postFile(inputCookies,"gcfm",
                    "file",theFile,renamedFilename,
                    getFieldTeamTracking(),params,headers,callback,err);
        else {
            // The stream is closed in finally even if reading the reply fails.
            final InputStream in = this.http.post(getFieldTeamTracking(), params);
            try {
                result = CopyUtils.copyToUTF8String(in);
            }finally { in.close(); }
        }
        return result;
    }
    
    /**
     * Builds base + "/vanman/" + serviceID + "/" + vehicleID, and toString returns the same
     * address.
     */
    private String getFieldTeamTracking() {
        final StringBuilder result = new StringBuilder(url);
        result.append("/vanman/" + serviceID + "/" + vehicleID);
        return result.toString();
    }

    @Override public String toString() {
        return getFieldTeamTracking();
    }
    
    /**
     * Keeps the connection object it is given and returns null, so it never reports an error for
     * the upload.
     */
    static class PostMessageErrorDetector implements Function<Object,Exception> {
        private HttpURLConnection conn;
    
        @Override
        public Exception apply(final Object o) {
            this.conn = (HttpURLConnection)o;
            return null;
        }
    }
}
