/*
 * Calls the CRM web service through a UsersAndOrgs client and builds the CRM links that the app
 * opens or shares. Each request creates a new SharingClientAPIParams carrying the current user's
 * token, user ID and web loader, and doGet or doDownload runs it. The token and CRM base URL reach
 * the client through two suppliers that read the application's user and config on every call, so
 * later changes to either are seen by the next request. Download methods copy the response stream
 * into a file and close the stream in a finally block; list methods parse the JSON response into
 * maps and lists.
 */
package solvedex.gcfreader.crm;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.JSONUtils;
import solvedex.domod.SolveDexJSONConverter2;
import solvedex.domod.SolveDexOrganizationList;
import solvedex.domod.SolveDexProject;
import solvedex.domod.SolveDexProjectList;
import solvedex.domod.WKProjectStatusEnum;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.SharingClientAPIParams;
import solvedex.usersapi.UsersAndOrgs;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

/**
 * CRM API calls.
 */
public class GCFM_CRM {
    
    private final GCFReaderApplication engine;
    private final UsersAndOrgs api;
    private Supplier<String> getToken;
    private Supplier<String> getCRMUrl;
    
    /**
     * The suppliers only read from this object when get() is called, so creating them before api
     * is set is fine; api.init receives them so it can pick up the token and server URL per call.
     */
    public GCFM_CRM(GCFReaderApplication app) {
        this.engine = app;
        getToken = new GetUserToken(this);
        getCRMUrl = new CRMUrlSupplier(this);
        api = new UsersAndOrgs();
        api.init(app.createHttpUtils(), "gcfilemanager", getToken, getCRMUrl);
    }

    private GCFReaderApplication getEngine() { return this.engine; }

    /**
     * Built fresh for every request so the security key is the token the user holds at that
     * moment; actionID and format are always null here.
     */
    private SharingClientAPIParams createParams(String url) {
        String actionID = null;
        String format = null;
        
        SharingClientAPIParams.WebLoaderPlusSecurity security = new SharingClientAPIParams.WebLoaderPlusSecurity();
        security.securityKey = getEngine().user.getToken();
        security.userAgent = api.getUserAgent();
        security.webloader = getEngine().createGCFReaderWebLoader();
        
        SharingClientAPIParams result = new SharingClientAPIParams(security, "gcfilemanager", getEngine().createHttpUtils(), getEngine().getUserID.getAsLong(), actionID, url, format);
        return result;
    }
    
    
    
    /**
     * params may be null for no extra parameters; otherwise each entry whose value is non-null is
     * added to the request as a string pair before the GET runs.
     */
    private InputStream doGet(String url, Properties params) throws Exception {
        SharingClientAPIParams apiParams = createParams(url);
        if (params != null) {
            for (Object key : params.keySet()) {
                Object v = params.get(key);
                if (v != null) apiParams.put(key.toString(), v.toString());
            }
        }
        return apiParams.doGet();
    }
    
    
    /**
     * The file name and location inside dir are chosen by SharingClientAPIParams.doDownload, and
     * that file is returned.
     */
    private File doDownload(String url, File dir) throws Exception {
        return createParams(url).doDownload(dir);
    }
    
    

    // ---------------------------------------------------------------
    // microstats - download *.zip
    // ---------------------------------------------------------------
    
    /**
     * Downloads the report [ID].zip into dir.
     *
     * @param dir Where to save the file
     * @return The downloaded file.
     */
    public File downloadMicrostatsReport(String ID, File dir) throws Exception {
        // For ID "42" the file is named "42.zip", fetched from the GCFReader downloads URL plus
        // "/reports/42.zip" and saved as dir/42.zip.
        String fileName = ID + ".zip";
        // Download from [downloads for GCFReader]/reports
        String url = engine.config.getDownloadsForGCFReader() + "/reports/" + fileName;
        // The stream is closed in the finally block even when the copy throws.
        InputStream input = doGet(url, null);
        try {
            File result = new File(dir, fileName);
            CopyUtils.copy(input, result);
            return result;
        } finally {
            input.close();
        }
    }


    
    
    // ---------------------------------------------------------------
    // Download all surveys in a Project
    // ---------------------------------------------------------------
    
    
    /**
     * Save to a file on disk.
     * @param projectID
     * @throws Exception 
     */
    public void downloadSurveysInProject(long projectID, File saveToGCFScript) throws Exception {
        // The importgcf response for the project is copied to the given file as it arrives,
        // without parsing.
        String urlgcf = api.getUrlStem("/projects/" + projectID + "/importgcf");
        InputStream input = doGet(urlgcf, null);
        try {
            CopyUtils.copy(input, saveToGCFScript);
        } finally {
            input.close();
        }
    }
    
       
    
    
    // ---------------------------------------------------------------
    // Download the newest station photos in a project
    // ---------------------------------------------------------------
    
    /**
     * Saves the project's station images response to a file on disk.
     * @param projectID
     * @throws Exception 
     */
    public void downloadLatestStationPhotosInProject(long projectID, File saveToImagesScript) throws Exception {
        // Uses the same importimages URL that getAllStationPhotoLinks hands out, so the saved file
        // matches what that link returns.
        String urlimages = getAllStationPhotoLinks(projectID);
        InputStream input = doGet(urlimages, null);
        try {
            CopyUtils.copy(input, saveToImagesScript);
        } finally {
            input.close();
        }
        
    }

    // ---------------------------------------------------------------
    // Download the newest photo from a station
    // ---------------------------------------------------------------

    /**
     * @param projectID
     * @param stationID
     * @param dir
     * @return
     * @throws Exception 
     */
    public File downloadOneStationPhotoLinkRecent(long projectID, String stationID, File dir) throws Exception {
        String url = getOneStationPhotoLinkRecent(projectID, stationID);
        return doDownload(url, dir);
    }
    
    
    
    // ---------------------------------------------------------------
    // Links
    // ---------------------------------------------------------------
    
        public String getPublicQRCodeForCounter(long supplierID, long surveyID) {
            // For supplier 7 and survey 12 this yields the CRM URL followed by "/f/7/12".
            return api.getCRMUrl() + "/f/" + supplierID + "/" + surveyID; 
        }
        
        /**
         * Link to a station, carrying the user's token and ID.
         */
        public String getPublicLinkToStation(long projectID, String stationID) {
            // The token comes from the getToken supplier at call time, so the link holds whoever
            // is signed in when it is built.
            return api.getCRMUrl() + "/s/" + projectID + "/" + stationID + "?token=" + getToken.get() + "&userid=" + engine.getUserID.getAsLong();
        }
    
        public String getAllStationPhotoLinks(long projectID) throws Exception {
            return api.getUrlStem("/projects/" + projectID + "/importimages");
        }
        
        public String getOneStationPhotoLinkRecent(long projectID, String stationID) throws Exception {
            return api.getUrlStem("/projects/" + projectID + "/stationimage/" + stationID);
        }

        public String getOneStationPhotoLinkAll(long projectID, String stationID) throws Exception {
            return api.getUrlStem("/projects/" + projectID + "/stationimage/" + stationID + "/all");
        }

        /** Returns the "files" list of the JSON response. */
        public List downloadOneStationPhotoLinkAll(long projectID, String stationID) throws Exception {
            // Same stationimage URL as the most-recent photo with "/all" appended.
            String url = getOneStationPhotoLinkAll(projectID, stationID);
            InputStream in = doGet(url, null);
            try {
                // The response is parsed as a JSON object and only its "files" entry is returned,
                // cast to a raw List.
                Map obj = JSONUtils.streamToJSONObj(in);
                return (List)obj.get("files");
            } finally {
                in.close();
            }
        }

            
    // ---------------------------------------------------------------
    // Project share links
    // --------------------------------------------------------------- 
    
    public String getProjectLink(long projectID) {
        return getProjectShareLink(projectID, "projectview");
    }
    public String getProjectVideosLink(long projectID) {
        return getProjectShareLink(projectID, "projectvideos");
    }
    public String getProjectVideoAnalysisLink(long projectID) {
        return getProjectShareLink(projectID, "videoanalysis");
    }
    /**
     * For project 5 and "projectview" this yields the CRM URL followed by "/shared/projectview/5".
     */
    private String getProjectShareLink(long projectID, String lnkid) {
        return api.getCRMUrl() + "/shared/" + lnkid + "/" + projectID;
    }

    
    
    
    // ---------------------------------------------------------------
    // SolveDexProject
    // ---------------------------------------------------------------    

    public SolveDexProject getProject(long projectID) throws Exception {        
        return api.projects.getProject(projectID);
    }
    
    
    /**
     * Lists the projects, including non-active ones. When status is given,
     * projects not matching it are left out.
     * @param userID not used
     * @param status
     * @return
     * @throws Exception 
     */
    public SolveDexProjectList getProjects(long userID, WKProjectStatusEnum[] status) throws Exception {                
        
        Properties props = new Properties();
        // Asks the server to include non-active projects as well; filtering by status happens on
        // this side in the loop below.
        props.setProperty("includenonactive", "true");  
        
        String url = api.getUrlStem("/projects");
        InputStream in = doGet(url, props);
        Map obj = JSONUtils.streamToJSONObj(in);
        in.close();
        
        SolveDexProjectList result = new SolveDexProjectList();
        // The response is read as a feature collection: each item of "features" is one project.
        List list = (List) obj.get("features");
        for (Object o : list) {
            Map project = (Map) o;
            SolveDexProject gcProject = toSolveDexProject(project);
            // A null status keeps every project; otherwise only projects that match one of the
            // given statuses are added.
            if (status != null && !gcProject.matchStatus(status)) continue;
            result.add(gcProject);
        }
        return result;
    }
        
    
    /**
     * Converts one GeoJSON-style feature: "id" becomes the project ID, "geometry.coordinates" the
     * location and "properties" the remaining fields; clientProjectID is always null.
     */
    private SolveDexProject toSolveDexProject(Map project) {
        long projectID = Long.parseLong(project.get("id").toString());
        String clientProjectID = null;

        Map properties = (Map) project.get("properties");
        Map geometry =  (Map) project.get("geometry");
        List coordinates = (List) geometry.get("coordinates");  // lon,lat
        
        SolveDexProject result = new SolveDexProject(projectID, clientProjectID);
        // Coordinates are stored as [lon, lat], so index 1 is passed as latitude and index 0 as
        // longitude; [-122.4, 37.8] gives lat 37.8, lng -122.4.
        result.coordinate.setLatLng(((Number)coordinates.get(1)).doubleValue(), ((Number)coordinates.get(0)).doubleValue());
        SolveDexJSONConverter2.toProject(result, properties);      

        return result;
    }
                
    
    // ---------------------------------------------------------------
    // Organizations
    // --------------------------------------------------------------- 
        
    public String getOrgLogoUrl(long orgID) {
        return api.getCRMUrl() + "/publicshared/org/" + orgID + "/img";
    }
    
    // ---------------------------------------------------------------

    /**
     * Returns an empty list when the user has no organization.
     * @return
     * @throws Exception 
     */
    public SolveDexOrganizationList getOrgsRelatedToCurrentUser() throws Exception {
        // An orgID of zero or less returns an empty list without calling the server.
        if (getEngine().user.orgID <= 0) return new SolveDexOrganizationList();
        // The organizations are looked up by the domain of the GCTraffic config, not by the user
        // ID.
        String domainID = getEngine().config.getGCTraffic().domain.toString();
        return api.organizations.getOrgsRelatedToUser(domainID);
    }
    



    // ----------------------
    // Impact Check-ins
    // ----------------------
    
    /**
     * Impact station check-ins of the current user.
     * @return 
     */
    public List getImpactStationCheckins() throws Exception {
        // A user ID of 0 is treated as not signed in, and the call fails before any request is
        // made.
        long userID = getEngine().getUserID.getAsLong();
        if (userID == 0) {
            throw new Exception("You must be logged in");
        } 
        // Built on the "impactstation" app stem, for example stem + "/list/" + 15 for user 15.
        String listUrl = api.getAppStem("impactstation") + "/list/" + userID;
        InputStream in = doGet(listUrl, null);
        try { return JSONUtils.streamToJSONArr(in);
        } finally {
            in.close();
        }
    }

    
    public String getEndpoint() {
        return api.getCRMUrl();
    }
    public String getWhatamiEndpoint(String item) {
        return api.getCRMUrl() + "/whatami/" + item;
    }
    
    // This is the GCShare
    public String getGCSharingEndpoint() {
        return api.getUrlStem("/sharing");
    }
    
    public String getFileManagerRegister() {
        // The signup page under the CRM endpoint, with the app ID "gcfilemanager" in the query
        // string.
        return getEndpoint() + "/myaccount/?p=signup&appid=" + "gcfilemanager";
    }
    
    
    /**
     * Reads crmHomeServer from the application config on every get(), so a changed server is used
     * by the next request.
     */
    static class CRMUrlSupplier implements Supplier<String> {
        final GCFM_CRM parent;
        CRMUrlSupplier(GCFM_CRM crm) {parent = crm;}
        public String get() {
            return parent.engine.config.crmHomeServer;  
        } 
    }
    
    
    /**
     * Returns the current user's token on every get(), so requests made after signing in again use
     * the new token.
     */
    static class GetUserToken implements Supplier<String> {
        final GCFM_CRM parent;
        GetUserToken(GCFM_CRM crm) {parent = crm;}
        public String get() {
            return parent.getEngine().user.getToken();
        } 
    }
    
}
