/*
 * Holds the single application object that ties configuration, licensing, web access, relay
 * connections and per-project operations together. initFromConfigFile turns a properties file into
 * a GCFReaderConfiguration and hands it to initFromConfigObject, which builds the one static
 * instance, feeds the config to licensing, web loader, export types and CRM, and optionally starts
 * the background report fragment worker. Project methods then look a project up by ID through the
 * projects search and build short-lived helpers (KeyProjectFiles, reports, map writer, search DB)
 * on each call instead of caching them. One of the init methods must run before any method that
 * reads config, and shutdown stops the background worker.
 */
package solvedex.gcfreader;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.HttpUtils;
import com.vaultagemedia.io.ProxyConfiguration;

import connectorapi.utils.HttpUtilsFactory;

import solvedex.KeyGenerator;
import solvedex.domod.SolveDexProject;
import solvedex.domod.NominatimWrapper;
import solvedex.domod.ResourceMessages;
import solvedex.domod.WKProjectStatusEnum;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.compiler.GCFBookProperties;
import solvedex.gcfreader.comparecounts.CompareCountsWorkbench;
import solvedex.gcfreader.config.GC_Traffic_Config;
import solvedex.gcfreader.crm.GCFM_CRM;
import solvedex.gcfreader.extensions.wellalin.TUPIConnection;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.gcfreader.reports.GCFReaderReportFragments;
import solvedex.gcfreader.textsearch.SimpleTextSearchDB;
import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.browser.LinkModeEnum;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.gcfuri.protocol.DomainInfo;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.project.LatLongCoordinatePlusRadius;
import solvedex.project.PsSingleProject;
import solvedex.project.dbimpl.PsSingleProjectDBImpl;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.SupplyChainConnectionFactory;
import solvedex.scenes.ComponentScene;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Not built directly: the private constructor is reached only through initFromConfigObject, which
 * keeps one shared instance in the static field.
 */
public class GCFReaderApplication {

    /**
     * Passed as the application identifier when relay supply chain connections are opened.
     */
    public static final String APP_ID = "gcfilemanager";

    public static final GCEngineVersion VERSION = new GCEngineVersion();

    /**
     * Web loader created from the configured GC_HOME and GC_HOME_S.
     */
    private GCFReaderWebLoader webloader;

    public ResourceMessages resources;
    public GCFReaderResourceFileHelper resLoader;

    /**
     * Field initializers such as platformDataServices, gcSignIn and projects run before this body,
     * and both they and these helpers receive this object while config is still null. The config
     * only arrives later in setConfigObject.
     */
    private GCFReaderApplication() {
        this.user = new GCFReaderApplicationUser();
        this.licensing = new GCFLicenseServer(this);
        this.keyGen = new KeyGenerator();
        this.templateMan = new GCFApplicationTemplates(this);
        this.factorStoreUtils = new TrafficFactorStoreUtils(this);
        this.countBooks = new GCFReaderReportFragments(this);
        this.relayManager = new RelayManager(this);

        this.importFile = new GCFReaderApplicationImport(this);

    }

    /**
     * Order matters here: config has to be assigned first because newGCFReaderWebLoader,
     * ExportDataTypes and the CRM are built after it and the loader reads config values. The
     * classification synonyms are read from the configuration and then applied back to the same
     * configuration.
     */
    private void setConfigObject(GCFReaderConfiguration c) throws Exception {
        this.config = c;
        this.licensing.setKey(config.licenseKey, config.machineCode);
        this.webloader = newGCFReaderWebLoader();
        this.exportType = new ExportDataTypes(this);
        this.crm = new GCFM_CRM(this);
        c.applyGCFClassificationSynonyms(c.getGCFClassificationSynonyms());
    }

    /**
     * Delegates to the shared web loader, so it needs the loader created in setConfigObject;
     * createHttpUtils copies this value into every HTTP helper it makes.
     */
    public String getUserAgent() {
        return getWebLoader().options.addUserAgent;
    }

    /**
     * Builds a loader from the app ID, GC_HOME and GC_HOME_S of the current config, plus its
     * current proxy. It is used both for the shared loader and for the per-user loaders from
     * createGCFReaderWebLoader.
     */
    private GCFReaderWebLoader newGCFReaderWebLoader() {
        GCFReaderWebLoader result = new GCFReaderWebLoader(config.getGCTraffic().getAppID(), config.GC_HOME, config.GC_HOME_S);
        result.setProxy(config.proxy());
        return result;
    }

    /**
     * Starts the report fragments worker; initFromConfigObject calls it only when background
     * activities are enabled, and shutdown is its counterpart.
     */
    private void run() {
        countBooks.start();
    }

    private final NewFileBuilderImpl nfb = new NewFileBuilderImpl();
    public Supplier<LatLongCoordinate> getCoordinate;
    public java.io.File jsLibDir;

    public NewFileBuilder getNewFileBuilder() {
        return nfb;
    }
    public static GCFReaderApplication instance;
    public final GCFReaderApplicationImport importFile;
    public GCFM_CRM crm;

    private final GCFApplicationTemplates templateMan;
    private final GCFReaderReportFragments countBooks;
    public final RelayManager relayManager;
    private final TrafficFactorStoreUtils factorStoreUtils;

    protected final KeyGenerator keyGen;

    /**
     * Tests the given proxy settings through the shared loader without storing them; storeProxy is
     * the method that persists settings.
     */
    public void testProxyConnection(ProxyConfiguration config) throws Exception {
        webloader.testConnection(config);
    }

    public GCFReaderWebLoader getWebLoader() {
        return webloader;
    }

    /**
     * Unlike getWebLoader, this returns a new loader that carries the signed-in user's token as a
     * bearer authorization, read at the moment of the call.
     */
    public GCFReaderWebLoader createGCFReaderWebLoader() {
        GCFReaderWebLoader result = newGCFReaderWebLoader();
        //Add user token
        result.options.setAuthorizationBearer(user.getToken());
        return result;
    }
    
    /**
     * Each call returns a new helper whose default user agent matches the shared web loader.
     */
    public HttpUtils createHttpUtils() {
        HttpUtils result = HttpUtilsFactory.createHttpUtils();
        result.defaultValues.UserAgent = this.getUserAgent();
        return result;
    }

    public NominatimWrapper createNominatim(KeyProjectFiles.ProjectTempDir ptd) {
        return new NominatimWrapper(this, ptd);
    }
    public final PlatformDataServices platformDataServices = new PlatformDataServices(this);

    public final GCFReaderApplicationUser user;

    public final LongSupplier getUserID = new GetUserIDLongSupplier(this);

    /**
     * Reads the user ID again on every call, so holders of getUserID always see the current user,
     * not the one present when the supplier was made.
     */
    static class GetUserIDLongSupplier implements LongSupplier {
        final GCFReaderApplication parent;

        private GetUserIDLongSupplier(GCFReaderApplication p) {
            this.parent = p;
        }

        @Override
        public long getAsLong() {
            return parent.user.getUserID();
        }
    }

    public final GCFLicenseServer licensing;
    public GCFReaderConfiguration config;

    /**
     * Writes the proxy into the configuration first, then pushes the configuration's proxy value
     * into the shared web loader so later requests through it use the new settings.
     */
    public void storeProxy(ProxyConfiguration proxy) throws IOException {
        this.config.storeProxy(proxy);
        this.webloader.setProxy(this.config.proxy());
    }

    public ProjectOpenHistory history;

    /**
     * Synchronized so concurrent callers build at most one instance. Once an instance exists, any
     * later call returns it unchanged and ignores the passed configuration. The instance is
     * published in the static field before setConfigObject runs. If setConfigObject throws, that
     * field still holds the half-initialised object and later calls will return it.
     */
    public static synchronized GCFReaderApplication initFromConfigObject(GCFReaderConfiguration c) throws Exception {
        if (instance != null) {
            return instance;
        }
        instance = new GCFReaderApplication();
        GCFReaderApplication result = instance;
        result.setConfigObject(c);
        if (c.useBackgroundActivities) {
            result.run();
        }
        // Created after the optional background start, so the history file location comes from the
        // config already applied above.
        result.history = new ProjectOpenHistory(c.getHistoryFile());

        // Makes sure the script directory exists, creating any missing parent directories.
        instance.config.getScriptDir().mkdirs();
        return result;
    }

    /**
     * The file always sits directly under the configured storage path, which may differ from the
     * file originally passed to initFromConfigFile.
     */
    private File getConfigFile() {
        return new File(datastorePath(), "config.properties");
    }

    public File saveConfigPropertiesFile() throws IOException {
        File result = getConfigFile();
        config.saveToFile(result, true);
        return result;
    }

    private File datastorePath() {
        return this.config.getStoragePath();
    }

    /**
     * A missing config file is first written out empty, with a header built from VERSION, so later
     * saves have a place to go. The licence key and machine code arguments override any stored
     * values only when they are non-null. resLoader is set after initFromConfigObject, so it is
     * replaced even when that call returns an instance that already existed.
     */
    public static GCFReaderApplication initFromConfigFile(File configFile, String licenseKey, String machineCode, boolean useBackgroundActivities, GCFReaderResourceFileHelper resLoader, Consumer<Throwable> onError) throws Exception {
        Properties props = new Properties();
        if (configFile.exists()) {
            props = CopyUtils.loadProperties(configFile);
        } else {
            CopyUtils.storeProperties(props, configFile, "GC File Manager " + VERSION);
        }
        // Without an explicit solvedex.storage.path property, storage defaults to the directory
        // that holds the config file. saveConfigPropertiesFile then writes config.properties into
        // that storage path.
        File datastorePath = configFile.getParentFile();
        if (!props.containsKey("solvedex.storage.path")) {
            props.setProperty("solvedex.storage.path", datastorePath.getAbsolutePath());
        }
        if (licenseKey != null) {
            props.setProperty("licence.key", licenseKey);
        }
        if (machineCode != null) {
            props.setProperty("licence.mc", machineCode);
        }

        GCFReaderConfiguration c = new GCFReaderConfiguration();
        c.loadFromProperties(props, onError);
        c.useBackgroundActivities = useBackgroundActivities;

        GCFReaderApplication result = initFromConfigObject(c);
        result.resLoader = resLoader;
        return result;
    }

    public KeyGenerator getKeyGen() {
        return keyGen;
    }

    /**
     * Assumes the application is initialized
     */
    public PsSingleProject project(long projectID) throws Exception {
        return this.projects.getProject(projectID);
    }

    /**
     * Parses the primary regions GeoJSON file from the domain local data on each call, with no
     * caching.
     */
    public PsPrimaryRegions getPrimaryRegions() throws Exception {
        File f = config.getDomainLocalData().getPrimaryRegionsGeoJSON();
        return PsPrimaryRegions.fromFile(f);
    }

    /**
     * Caches one connection factory per upper-cased country code, so for example "us" and "US"
     * share a factory. A null code is also cached, under the null key.
     */
    public static class RelayManager {

        private final GCFReaderApplication app;
        private final HashMap<String, SupplyChainConnectionFactory> factories = new HashMap<>();

        private RelayManager(GCFReaderApplication a) {
            this.app = a;
        }

        /**
         * Uses the name of the configured relay service as the country code.
         */
        public SupplyChainConnection getSupplyChain(String chainID, String securityKey) throws Exception {
            return getSupplyChain(app.config.getRelayService().getWKRelayService().name(), chainID, securityKey);
        }

        /**
         * Synchronized so two threads cannot each create and store a factory for the same code. A
         * new factory gets a new HTTP helper from the application. Each call opens a new
         * connection from the cached factory.
         */
        public synchronized SupplyChainConnection getSupplyChain(String countryCode, String chainID, String securityKey) throws Exception {
            if (countryCode != null) {
                countryCode = countryCode.toUpperCase();
            }
            SupplyChainConnectionFactory f = factories.get(countryCode);
            if (f == null) {
                f = SupplyChainConnectionFactory.initDefault(app.createHttpUtils(), countryCode);
                factories.put(countryCode, f);
            }
            return f.connect(chainID, securityKey, APP_ID, "2.1.47");
        }

        /**
         * Returns null when no photo supply chain is configured. Otherwise it opens that chain
         * with the default security key and builds the URL from its track endpoint. For example,
         * station "ab12" gives the endpoint followed by
         * "/deliveryref/images/station/AB12?f=htmlimages". stationID must be non-null.
         */
        public String getHTMLImagesUrl(String stationID) throws Exception {
            if (app.config.getRelayService().photoSupplyChain_KLUDGE == null) {
                return null;
            }
            SupplyChainConnection chain = getSupplyChain(app.config.getRelayService().photoSupplyChain_KLUDGE, app.config.getRelayService().defaultSecurityKey);
            return chain.getTrackEndpoint() + "/deliveryref/images/station/" + stationID.toUpperCase() + "?f=htmlimages";
        }

    }

    /**
     * Builds a new connection on each call, using the configured service URL and a new HTTP
     * helper.
     */
    public TUPIConnection getTUPIConnection(String serviceID, String vehicleID) throws Exception {
        return new TUPIConnection(config.getTUPIService().url, serviceID, vehicleID, createHttpUtils());
    }

    /**
     * Creates a new GCFWebBrowser that uses the browser cache directory and
     * the application's web loader.
     *
     * @return
     */
    public GCFWebBrowser getBrowser() {
        // Each call builds a new browser that shares the single application web loader and takes
        // its display and survey tracking options from the browser config.
        GCFWebBrowser result = new GCFWebBrowser(config.getGCFBrowserCacheDir().getAbsolutePath(), getWebLoader());
        result.options.setUseDisplay(LinkModeEnum.javascript, this.config.browser.displayVersion);
        result.options.setSurveyTracking(this.config.browser.surveyTracking);
        return result;
    }

    private final SOLVEDEXCredentialsManager credMan = new SOLVEDEXCredentialsManager();
    public Consumer<Boolean> afterSignIn;

    public SOLVEDEXCredentialsManager getCredentialsManager() {
        return credMan;
    }

    /**
     * Builds the project map from the given HTML template.
     *
     * @param projectID
     * @return
     * @throws Exception
     */
    public File getProjectMap(long projectID,
            File templateFile,
            File onNoMap,
            File onNotSignedIn,
            File resDir,
            boolean forceRebuild,
            boolean addImages,
            boolean showInfoPanel,
            boolean showsSelectStation,
            boolean showsSelectSegment,
            boolean showsDeleteStation,
            boolean showsChangeStationID,
            boolean showsPointsWithNoCoordinate,
            boolean showStreetView,
            boolean showsTagging,
            boolean doAlertCallback) throws Exception {

        // The project map draws its image finders from the configured images repository.
        // getReportMap passes false, null and false for all of these instead.
        return getProjectOrReportMap(project(projectID), true,
                templateFile,
                onNoMap,
                onNotSignedIn,
                resDir,
                forceRebuild,
                addImages,
                config.getImagesRepository().byfilename,
                config.getImagesRepository().bygeoid,
                config.getImagesRepository().bylayer,
                showInfoPanel,
                showsSelectStation,
                showsSelectSegment,
                showsDeleteStation,
                showsChangeStationID,
                showsPointsWithNoCoordinate,
                showStreetView,
                showsTagging,
                doAlertCallback);
    }

    /**
     * Builds the report map from the given HTML template, without images or
     * interactive controls.
     *
     * @param projectID
     * @return
     * @throws Exception
     */
    public File getReportMap(long projectID,
            File templateFile,
            File onNoMap,
            File onNotSignedIn,
            File resDir,
            boolean forceRebuild) throws Exception {
        return getProjectOrReportMap(project(projectID), false,
                templateFile,
                onNoMap,
                onNotSignedIn,
                resDir,
                forceRebuild,
                false,
                null,
                null,
                null,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false);
    }

    public final GCSignIn gcSignIn = new GCSignIn(this);

    /**
     * Map writers share the Google Maps config and the sign-in helper. The two templates are the
     * pages used when there is no map and when the user is not signed in.
     */
    public SimpleMapWriter newSimpleMapWriter(File onNoMap,
            File onNotSignedIn) {
        SimpleMapWriter result = new SimpleMapWriter(config.googleMaps, gcSignIn);
        result.options.templateNoMapHTML = onNoMap;
        result.options.templateNotSignedIn = onNotSignedIn;
        return result;
    }

    /**
     * projectOrReport picks which output file is written (true for the project map, false for the
     * report map). forceRebuild deletes that file first. Either way the GeoJSON goes to the
     * project map GeoJSON file, and the project's search index is rebuilt after the map is
     * printed.
     */
    private File getProjectOrReportMap(PsSingleProject project, boolean projectOrReport,
            File templateFile,
            File onNoMap,
            File onNotSignedIn,
            File resDir,
            boolean forceRebuild,
            boolean addImages,
            Function<String, URI> imageFinderByFilename,
            Function<String, URI> imageFinderByStationID,
            Supplier<URI> imageFinderByLayer,
            boolean showInfoPanel,
            boolean showsSelectStation,
            boolean showsSelectSegment,
            boolean showsDeleteStation,
            boolean showsChangeStationID,
            boolean showsPointsWithNoCoordinate,
            boolean showStreetView,
            boolean showsTagging,
            boolean doAlertCallback) throws Exception {
        KeyProjectFiles files = new KeyProjectFiles(project);
        File projectOutputMap = projectOrReport ? files.getProjectMap() : files.getReportMap();
        if (forceRebuild) {
            projectOutputMap.delete();
        }
        long lastModified = System.currentTimeMillis() - projectOutputMap.lastModified();

        SimpleMapWriter mapMaker = newSimpleMapWriter(onNoMap, onNotSignedIn);

        GC_Traffic_Config gcTraffic = config.getGCTraffic();
        mapMaker.options.showDebug = config.debug.showMapDebug;

        mapMaker.options.templateHTML = templateFile;

        mapMaker.options.outputGeoJSON = files.getProjectMapGeoJSON();
        mapMaker.options.templateResDir = resDir;

        // Station, segment and region layer settings are copied from the traffic config defaults
        // into the writer's own layer options.
        mapMaker.options.geoserverStation.copyFrom(gcTraffic.defaultStationLayer);
        mapMaker.options.geoserverSegment.copyFrom(gcTraffic.defaultSegmentLayer);
        mapMaker.options.geoserverRegion.copyFrom(gcTraffic.defaultRegionLayer);
        mapMaker.options.setImageFinder(addImages, imageFinderByFilename, imageFinderByStationID, imageFinderByLayer); //Count Map Image Repository

        // The layer control is not a separate choice: it is shown exactly when the info panel is.
        boolean showLayerControl = showInfoPanel;
        mapMaker.options.setShows(showInfoPanel, showLayerControl, showsSelectStation, showsSelectSegment, showsDeleteStation, showsChangeStationID, showsPointsWithNoCoordinate, showStreetView, showsTagging);
        mapMaker.options.doAlertCallback = doAlertCallback;
        mapMaker.options.doAlertCallbackHTMLOrJSON = config.debug.useMapCallbackHTMLOrJSON;

        mapMaker.printPoints(project.counts(), project.scenes(), project.tags(), projectOutputMap);

        // Re-indexes every count file of the project, so each map build also refreshes the text
        // search data under the project search directory.
        SimpleTextSearchDB searchDB = createSimpleTextSearchDB(files.getProjectSearchDir(), project);
        searchDB.reIndexAllFiles(project.counts());

        return projectOutputMap;
    }

    /**
     * A null project is accepted and gives a search DB with no counts attached.
     */
    public SimpleTextSearchDB createSimpleTextSearchDB(File jsonDir, PsSingleProject project) {
        return new SimpleTextSearchDB(jsonDir, project != null ? project.counts() : null);
    }

    public File getBoundFolder(long projectID) throws Exception {
        PsSingleProject project = project(projectID);
        KeyProjectFiles files = new KeyProjectFiles(project);
        return files.getBoundDir();
    }

    public NumericReportData getChartData(long projectID, String rawFileName) throws Exception {
        return getReports(projectID).getChartDataForTimeSpan(rawFileName);
    }

    /**
     * The workbench is recomputed before it is returned, so callers get computed results without a
     * further call.
     */
    public CompareCountsWorkbench getCompareCountsWorkbench(long projectID) throws Exception {

        PsSingleProject project = project(projectID);

        KeyProjectFiles files = new KeyProjectFiles(project);

        GCFReaderApplicationReports reports = newGCFReaderApplicationReports(project);

        CompareCountsWorkbench result = new CompareCountsWorkbench(project,
                this,
                reports,
                files.getCompareCountsDir());
        result.recompute();
        return result;
    }

    /**
     * Pairs each outcome with a success flag and a message; only SUCCESS reports success.
     */
    public enum GCFReaderApplicationUserRegisterResult {
        SUCCESS(true, "Success"),
        ALREADYEXISTS(false, "User already registered"),
        FAIL(false, "Other error");

        private final boolean success;
        private final String resultMessage;

        private GCFReaderApplicationUserRegisterResult(boolean success, String resultMessage) {
            this.success = success;
            this.resultMessage = resultMessage;
        }

        public final boolean wasSuccessful() {
            return success;
        }

        public final String getMessage() {
            return resultMessage;
        }

    }

    public GCFReaderApplicationUserRegisterResult registerGCFReaderApplicationUser(GCFReaderApplicationUser user) {
        return GCFReaderApplicationUserRegisterResult.SUCCESS;
    }

    public GCFUpdateChecker.GCFUpdateCheckResult checkForUpdates() throws IOException {
        GCFUpdateChecker checker = new GCFUpdateChecker(config);
        return checker.getUpdateCheckResult();
    }

    /**
     * Collects the suppliers of all subdomains of the given parent domain that
     * support annual station counts.
     *
     * @param parentDomain
     * @return
     * @throws Exception
     */
    public List<DomainSupplier> getAADTDomainSuppliers(String parentDomain) throws Exception {
        // Reassigned for each subdomain, so it only ever holds the supplier list of the domain
        // being scanned.
        List<DomainSupplier> suppliers = null;
        GCFWebBrowser browser = getBrowser();
        ArrayList<DomainSupplier> result = new ArrayList<>();

        List<DomainInfo> regionDomains = browser.getSubdomains(parentDomain);
        for (DomainInfo d : regionDomains) {
            suppliers = browser.getSupplierDomainInfo(d, true);
            for (DomainSupplier supplier : suppliers) {
                // A missing operator is set to the supplier's name. This changes every supplier
                // visited, including those the annual-count filter then leaves out.
                if (supplier.operator == null) {
                    supplier.operator = supplier.getName();
                }
                if (supplier.supportedData.stations.counts.annual) {
                    result.add(supplier);
                }
            }
        }
        return result;
    }

    /**
     * Maps a supplier key to its display name. A new map is returned on each call, so callers may
     * change it freely.
     */
    public HashMap<String, String> getOnlineDatabases() {
        HashMap<String, String> result = new HashMap<>();
        result.put("miovision.supplier", "Miovision DataLink");
        result.put("portablestudies.supplier", "PortableStudies.com");
        return result;
    }

    /**
     * The return value only reflects whether the file went to the trash. Report IDs and tags for
     * the file name are cleared either way.
     */
    public boolean removeFileFromProject(long projectID, String fileName) throws Exception {
        PsSingleProject p = project(projectID);
        boolean result = p.counts().moveToTrash(fileName);
        p.reports().removeFileReportIDs(fileName);
        p.tags().clear(new RawTrafficDataFilename(fileName), true, true);
        return result;
    }

    /**
     * Returns the count reported by removeAllBoundData. File reports and surveys are also cleared,
     * but they add nothing to that number.
     */
    public int clearData(long projectID) throws Exception {
        PsSingleProject p = project(projectID);
        int result = p.counts().removeAllBoundData();
        p.reports().clearAllFileReports();
        p.dbfile().clearAllSurveys();
        return result;
    }

    /**
     * Data is cleared before the project itself is deleted, so bound data, reports and surveys are
     * removed through their own stores first.
     */
    public void deleteProject(long projectID) throws Exception {
        clearData(projectID);
        PsSingleProject p = project(projectID);
        p.delete();
    }

    /**
     * This can create a known project ID
     *
     * @param projectID
     * @param title
     * @param date
     * @return
     * @throws Exception
     */
    public PsSingleProject createProjectWithKnownProjectID(long projectID, String title, long date) throws Exception {
        SolveDexProject cp = new SolveDexProject(0L, null);
        cp.setName(title);
        cp.timing.setCreated(date);
        return _execCreateProject(projectID, cp, null);
    }

    /**
     * Creates a new project with the given ID, or with a generated ID when
     * projectID is not positive
     *
     * @param projectID
     * @param creatorID
     * @param title
     * @param description
     * @param date
     * @param supplierProjectID
     * @param lat
     * @param lng
     * @param radiusKm
     * @param clientOrgID
     * @param clientName
     * @param clientProjectID
     * @param clientEmail
     * @param localSettings
     * @return
     * @throws Exception
     */
    public PsSingleProject createProject(long projectID, long creatorID, String title, String description, long date, String supplierProjectID, double lat, double lng, double radiusKm, long clientOrgID, String clientName, String clientProjectID, String clientEmail, Properties localSettings) throws Exception {
        SolveDexProject cp = new SolveDexProject(0L, clientProjectID);
        cp.setName(title);
        cp.setCreatorUserID(creatorID);
        cp.setDescription(Nullifier.nullify(description));
        cp.timing.setCreated(date);
        cp.supplier.projectID = Nullifier.nullify(supplierProjectID);
        cp.coordinate.setLatLng(lat, lng);
        cp.radiusKm = radiusKm;
        cp.setClientOrgID(clientOrgID);
        cp.client.setName(Nullifier.nullify(clientName));
        cp.client.email = Nullifier.nullify(clientEmail);

        if (projectID <= 0) {
            projectID = this.getKeyGen().next();
        }

        return _execCreateProject(projectID, cp, localSettings);
    }

    /**
     * Creates the project database using the workbench load timeout and thread limit, then loads
     * the new project back by ID. It writes the local settings file (empty when none is given) and
     * tells a fresh reports object that the project was created.
     */
    private PsSingleProject _execCreateProject(
            long projectID,
            SolveDexProject cp,
            Properties localSettings) throws Exception {
        PsSingleProjectDBImpl.createDB(projectID,
                config,
                cp,
                config.getWorkbenchConfig().projectLoadFileTimeout,
                config.getWorkbenchConfig().projectLoadFileMaxThreads());

        PsSingleProject result = project(projectID);
        KeyProjectFiles files = new KeyProjectFiles(result);
        if (localSettings == null) {
            localSettings = new Properties();
        }
        CopyUtils.storeProperties(localSettings, files.getLocalSettings(), "Just created");

        newGCFReaderApplicationReports(result).projectWasCreated(result.info());

        return result;
    }

    /**
     * Passes null local settings, so the local settings file is left as it is. The status name is
     * converted through WKProjectStatusEnum.fromName.
     */
    public PsSingleProject editProject(SolveDexProject info) throws Exception {
        return editProject(info.getGCProjectID(),
                info.getName(),
                info.getDescription(),
                info.timing.getCreated(),
                info.supplier.projectID,
                info.getCoordinate(),
                info.radiusKm,
                info.client.getName(),
                info.getClientOrgID(),
                info.client.projectID,
                info.client.email,
                WKProjectStatusEnum.fromName(info.getStatus()), null);
    }

    /**
     * Builds a new SolveDexProject with the given ID and stores it through the project's dbfile.
     * Unlike createProject, the client and supplier strings are stored as given, without
     * Nullifier. A null status leaves the status unset, and the project is loaded again after
     * storing so the caller gets the stored state.
     */
    public PsSingleProject editProject(long projectID,
            String nameOrTitle,
            String description,
            long createdDate,
            String supplierProjectID,
            LatLongCoordinate latLng,
            double radiusKm,
            String clientName,
            long clientOrgID,
            String clientProjectID,
            String clientEmail,
            WKProjectStatusEnum status,
            Properties localSettings) throws Exception {

        PsSingleProject psProj
                = project(projectID);

        SolveDexProject cp = new SolveDexProject(projectID, clientProjectID);
        cp.setName(nameOrTitle);
        cp.setDescription(Nullifier.nullify(description));
        cp.timing.setCreated(createdDate);
        if (status != null) {
            cp.setStatus(status.ordinal());
        }
        // With no coordinate given, the centroid and radius of the project's counts are used, but
        // only when the centroid is set; otherwise the coordinate and radius keep the values of a
        // new SolveDexProject.
        if (latLng == null) {
            LatLongCoordinatePlusRadius latlng = psProj.counts().getCentroid();
            if (latlng.isSet()) {
                cp.coordinate.setFrom(latlng);
                cp.radiusKm = latlng.radiusKm;
            }
        } else {
            cp.coordinate.setFrom(latLng);
            cp.radiusKm = radiusKm;
        }
        cp.client.setName(clientName);
        cp.client.orgID = clientOrgID;
        cp.client.email = clientEmail;
        cp.supplier.projectID = supplierProjectID;
        psProj.dbfile().storeProject(cp);
        editLocalSettings(projectID, localSettings);
        // reload the stored project
        return project(projectID);
    }

    /**
     * Null means no change. Otherwise the whole local settings file is replaced with the given
     * properties.
     */
    public void editLocalSettings(long projectID, Properties localSettings) throws Exception {
        if (localSettings == null) {
            return;
        }
        KeyProjectFiles files = new KeyProjectFiles(project(projectID));
        CopyUtils.storeProperties(localSettings, files.getLocalSettings(), null);
    }

    public GCFReaderApplicationReports getReports(long projectID) throws Exception {
        return newGCFReaderApplicationReports(project(projectID));
    }

    public GCFReaderReportFragments getCountBooks() throws Exception {
        return countBooks;
    }

    /**
     * Builds a new reports object on each call. mkdir creates only the last directory level and
     * does nothing when it already exists. A failure while getting the header loader is swallowed
     * and leaves the loader null, so reports are still built.
     */
    protected GCFReaderApplicationReports newGCFReaderApplicationReports(PsSingleProject psProject) {
        KeyProjectFiles files = new KeyProjectFiles(psProject);
        File fragmentDir = files.getFragmentDir();
        fragmentDir.mkdir();

        File userSelected = files.getUserSelectedFragmentDir();
        userSelected.mkdir();

        GCFReaderHeaderLoader headerLoader = null;
        try {
            headerLoader = getHeaderLoader(psProject);
        } catch (Exception e) {
        }

        return new GCFReaderApplicationReports(
                files.getExportFileDir(),
                files.getBoundDir(),
                fragmentDir,
                userSelected,
                config.getTemplateDir(),
                jsLibDir,
                this.config.debug.useUnreleasedReports,
                headerLoader);
    }

    public GCFApplicationTemplates getTemplateManager() {
        return templateMan;
    }

    public TrafficFactorStoreUtils getFactorStoreUtils() {
        return factorStoreUtils;
    }

    /**
     * Writes a placeholder page that names the report, links to itself for a refresh and shows the
     * current time in ISO 8601 with milliseconds. The writer is closed in the finally block even
     * when printing fails.
     */
    private void printReportBeingGenerated(File resultHTML, String reportKey) throws FileNotFoundException {
        PrintWriter out = new PrintWriter(resultHTML);
        try {
            out.println("<html><body>");
            out.println("Report '" + reportKey + "' is being generated ... ");
            out.println("<a href=\"./" + resultHTML.getName() + "\">Refresh</a><br /><br /><br /><br />");
            out.println(RawFmtUtils.ISO8601_MSECS_format(System.currentTimeMillis()));
            out.println("</body></html>");
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * The debug setting chooses between a header loader based on the system default station info
     * with the project's geo locations directory and one based on the project's bound directory.
     * Any other value returns null, which newGCFReaderApplicationReports passes on.
     */
    public GCFReaderHeaderLoader getHeaderLoader(PsSingleProject project) throws Exception {
        KeyProjectFiles files = new KeyProjectFiles(project);
        switch (config.debug.useHeaderLoader) {
            case system:
                return new GCFReaderApplicationSystemHeaderLoader(config.defaultStationInfo, files.getGeoLocsDir());
            case project:
                return new GCFReaderApplicationProjectHeaderLoader(files.getBoundDir());
            default:
                return null;
        }
    }

    public Downloader newDownloader() {
        return new Downloader(this);
    }

    /**
     * Uses the given loader in place of the one the downloader gets from the application, for
     * example a loader from createGCFReaderWebLoader that carries the user token.
     */
    public Downloader newDownloader(GCFReaderWebLoader webloader) {
        Downloader result = newDownloader();
        result.setWebLoader(webloader);
        return result;
    }

    /**
     * The error file is named after the current time in milliseconds plus ".txt", so two errors
     * logged in the same millisecond write to the same file. The file holds the operation text
     * followed by the stack trace.
     */
    protected void logError(KeyProjectFiles files, String operation, Exception ex) throws FileNotFoundException {
        File result = files.getErrorFile(System.currentTimeMillis() + ".txt");
        PrintWriter out = new PrintWriter(result);
        try {
            out.println(operation);
            ex.printStackTrace(out);
            out.flush();
        } finally {
            out.close();
        }
    }

    private void throwException(String message, String value) throws Exception {
        throwException(message, value, null);
    }

    /**
     * Joins message and value with ": ", so message "Bad key" and value "x" give "Bad key: x". The
     * original exception is kept as the cause when present, and the throw goes through the
     * protected throwException(Exception) so a subclass can replace it.
     */
    protected void throwException(String message, String value, Exception original) throws Exception {
        Exception e = null;
        if (original == null) {
            e = new Exception(message + ": " + value);
        } else {
            e = new Exception(message + ": " + value, original);
        }
        throwException(e);
    }

    protected void throwException(Exception e) throws Exception {
        throw e;
    }

    protected Properties getDefaultProperties(PsSingleProject proj) {
        Properties result = new Properties();
        if (proj.info().getName() != null) {
            result.setProperty(GCFBookProperties.WKProps.title.name(), proj.info().getName());
        }
        if (user.getName() != null) {
            result.setProperty(GCFBookProperties.WKProps.user_name.name(), user.getName());
        }
        result.setProperty(GCFBookProperties.WKProps.copyright.name(), VERSION.COPYRIGHT);
        return result;
    }

    /**
     * Checks for template.html inside the count book template folder under the configured template
     * directory.
     */
    public boolean hasCountBookTemplate() {
        File templateFile = new File(new File(config.getTemplateDir(), config.COUNTBOOK_TEMPLATE), "template.html");
        return templateFile.exists();
    }

    private ExportDataTypes exportType;

    public ExportDataTypes getExportTypes() {
        return exportType;
    }

    /**
     * Null progress and log callbacks are replaced by the dummy classes below, which accept
     * everything. progressOneFile gets no default and is passed on as given.
     */
    public GCFReaderExporter newExporter(long projectID,
            String exportKey,
            String userParam,
            List<Timeframe> timeframes,
            File preferDestFolder,
            DoublePredicate fractionCompleteMultiFiles,
            Predicate<Object> log,
            DoublePredicate progressOneFile
    ) throws Exception {
        if (fractionCompleteMultiFiles == null) {
            fractionCompleteMultiFiles = new DummyDoubleCallback();
        }
        if (log == null) {
            log = new DummyLog();
        }
        return new GCFReaderExporter(this, projectID, exportKey, userParam, timeframes, preferDestFolder, fractionCompleteMultiFiles, log, progressOneFile);
    }

    /**
     * Accepts every progress value, so exporters given this callback are never asked to stop.
     */
    public static class DummyDoubleCallback implements java.util.function.DoublePredicate {

        @Override
        public boolean test(double t) {
            return true;
        }

    }

    /**
     * Accepts every log entry without recording it.
     */
    public static class DummyLog implements java.util.function.Predicate<Object> {

        @Override
        public boolean test(Object u) {
            return true;
        }

    }

    public final GCFProjectSearch projects = new GCFProjectSearch(this);

    /**
     * Returns the scene registered for the station in the project's scenes, or null when none is
     * registered and buildSceneIfNotRegistered is false.
     */
    public ComponentScene getStationScene(long projectID, String stationID, boolean buildSceneIfNotRegistered) throws Exception {
        ComponentScene result = this.project(projectID).scenes().getScene(stationID);
        if (result != null) {
            return result;
        }
        if (!buildSceneIfNotRegistered) {
            return null;
        }
        return result;
    }

    /**
     * Stops the report fragments worker that run may have started.
     */
    public void shutdown() {
        countBooks.shutdown();
    }
}
