/*
 * Holds this program's settings on top of SolveDexConfiguration. It builds service URLs from the
 * home host in GC_HOME_S, resolves paths under the storage, config and temp directories, and reads
 * and writes many small properties files identified by ConfigPropertiesFile constants.
 * loadFromProperties is the startup path. It runs the parent loader, then fills fields from the
 * main properties and from the videos, odb, national, screenoptions, i18n and debug files, then
 * builds the WorkbenchConfig and pushes the proxy settings into the JVM. Most getters build a
 * fresh object from its file on every call rather than caching. State shared across methods
 * includes GC_HOME_S, which setGCTrafficPaths rewrites and the URL builders read. It also includes
 * the debug object, which loadFromProperties fills and getGeoServer and getCountBooksQuickReportID
 * consult, and the static HttpUtilsFactory.proxy.
 */
package solvedex.gcfreader;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.ProxyConfiguration;

import connectorapi.utils.HttpUtilsFactory;

import solvedex.SolveDexConfiguration;
import solvedex.gcfreader.config.AIConfig;
import solvedex.gcfreader.config.AppDirProperties;
import solvedex.gcfreader.config.BrowserConfiguration;
import solvedex.gcfreader.config.CKAN_Config;
import solvedex.gcfreader.config.ConfigPropertiesFile;
import solvedex.gcfreader.config.DebugData;
import solvedex.gcfreader.config.DomainLocalData;
import solvedex.gcfreader.config.ExportClassNames;
import solvedex.gcfreader.config.GCEmailConfig;
import solvedex.gcfreader.config.GC_Traffic_Config;
import solvedex.gcfreader.config.HeaderLoaderType;
import solvedex.gcfreader.config.HeaderSetupEnum;
import solvedex.gcfreader.config.ImagesRepository;
import solvedex.gcfreader.config.MicroStatsReportConfigManager;
import solvedex.gcfreader.config.NationalConventions;
import solvedex.gcfreader.config.OrgResourceLoader;
import solvedex.gcfreader.config.PatchData;
import solvedex.gcfreader.config.ProjectMacrosConfig;
import solvedex.gcfreader.config.QuickReportDefinition;
import solvedex.gcfreader.config.RecentSetting;
import solvedex.gcfreader.config.RelayService_Config;
import solvedex.gcfreader.config.ScreenBehaviorOptions;
import solvedex.gcfreader.config.StandardReportPerspectiveLoader;
import solvedex.gcfreader.config.SupportedLanguageEnum;
import solvedex.gcfreader.config.TUPIService;
import solvedex.gcfreader.config.VehicleClassificationSystemConfig;
import solvedex.gcfreader.config.VehicleRegistrationServices;
import solvedex.gcfreader.config.WebCamConfig;
import solvedex.gcfreader.config.WebLocalFiles;
import solvedex.gcfreader.config.WorkbenchConfig;
import solvedex.relayapi.WKRelayServiceEnum;
import solvedex.traffic.formats.FORMAT_VERSION;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.function.Consumer;

public class GCFReaderConfiguration extends SolveDexConfiguration {

    public String COUNTBOOK_TEMPLATE = "countbook";

    public String GC_HOME_S = "https://countdata.example";
    protected String GC_HOME = "http://countdata.example";

    public File defaultStationInfo, imgDirsRegistry;

    public boolean useBackgroundActivities = true;

    public SupportedLanguageEnum languageCode = SupportedLanguageEnum.en;

    /**
     * Converts the default zone's raw offset from milliseconds to minutes and flips its sign, so
     * daylight saving is ignored. For a UTC+10 zone, 36,000,000 ms becomes 600 minutes and the
     * method returns -600.
     */
    public int getTimezoneMinutes() {
        int result = TimeZone.getDefault().getRawOffset() / 1000 / 60;
        return -result;
    }

    /**
     * Reads the i18n file (creating it if absent), replaces only the "language" key and writes the
     * whole file back. It depends on the load returning a non-null Properties.
     */
    public void setLanguage(SupportedLanguageEnum l) throws IOException {
        Properties props = loadPropertiesFromConfigFile(ConfigPropertiesFile.i18n, true);
        props.setProperty("language", l.getId());
        storePropertiesInConfigFile(props, ConfigPropertiesFile.i18n, null);
    }


    /**
     * Lower-cases the domain and turns dots into underscores, then returns the class of the first
     * VehicleRegistrationServices constant, in declaration order, whose name is a prefix of that
     * string. For example "ab.cd" becomes "ab_cd", which a constant named ab_cd or ab would match.
     * Returns null when nothing matches; constants with upper-case letters can never match.
     */
    public String getRegoLookupClassname(String domain) {
        String domainStr = domain.toLowerCase().replace('.', '_');

        for (VehicleRegistrationServices s : VehicleRegistrationServices.values()) {
            if (domainStr.startsWith(s.name()))
                return s.className;
        }
        return null;
    }

    public VehicleRegistrationServices[] getRegoLookupDomains() {
        return VehicleRegistrationServices.values();
    }

    public File getSeleniumChromeDriver() {
        // Selenium's ChromeDriver locates its driver executable through the
        // webdriver.chrome.driver system property, so this reads the JVM-wide setting rather than
        // a field.
        String s = System.getProperty("webdriver.chrome.driver");
        return s != null ? new File(s) : null;
    }

    public void setSeleniumChromeDriver(File chromeDriverExe) {
        // A null argument leaves any existing system property unchanged instead of clearing it.
        if (chromeDriverExe != null)
            System.setProperty("webdriver.chrome.driver", chromeDriverExe.getAbsolutePath());
    }

    public ExportClassNames getExternalExportClassNames() {
        return new ExportClassNames(this);
    }

    /**
     * Each call creates a new loader around the given helper and error callback; nothing is cached
     * here.
     */
    public StandardReportPerspectiveLoader getStandardReportPerspectiveLoader(GCFReaderResourceFileHelper helper, Consumer<Throwable> onError) {
        return new StandardReportPerspectiveLoader(helper, onError);
    }

    public OrgResourceLoader getOrgResourceLoader(GCFReaderResourceFileHelper helper, Consumer<Throwable> onError) {
        return new OrgResourceLoader(helper, onError);
    }

    public final GoogleMaps googleMaps = new GoogleMaps();


    public final static String ASSETS_PACKAGE = "/solvedex/filemanager/assets/";

    public String GSTATIC_IMAGE_MARKER_KLUDGE = "https://www.gstatic.com/mapspro/images/stock/503-wht-blank_maps.png";

    public String versionCheckSite() {
        return getDownloadsForGCFReader() + "/currentversion.properties";
    }

    private String geoServer = "https://gis.countdata.example/geoserver";

    public String getGeoServer() {
        // A testGeoserverUrl is only read from the debug file when its "debug" flag is true;
        // otherwise the built-in geoserver address is used.
        return debug.testGeoserverUrl != null ? debug.testGeoserverUrl : geoServer;
    }

    public File getRegisterSoftwareFile() {
        return getUserDirFile("gcfilemanager_register.html");
    }

    public String getPurchaseLicenseEndpoint() {
        return "https://countdata.example/store/purchaselicense";
    }


    public boolean deleteDownloadedTempFiles = true;

    public String gcFormatURL() {
        return getAPI() + "/format/";
    }

    /**
     * Built once from GC_HOME_S when the object is constructed, so a later setGCTrafficPaths does
     * not change this or gcFileManagerURL.
     */
    public String gcFileMakerURL = GC_HOME_S + "/product.html?id=filemaker";

    public String gcFileManagerURL = GC_HOME_S + "/product.html?id=gcfilemanager";

    /**
     * Three cases: null gives the help index ".../downloads/gcfreader/help/"; an id starting with
     * "http" is returned untouched as a full URL; any other id, such as "import", becomes
     * ".../downloads/gcfreader/help/import.html".
     */
    public String helpDocSite(String helpid) {
        if (helpid == null)
            return getDownloadsForGCFReader() + "/help/";
        if (helpid.startsWith("http"))
            return helpid;
        return getDownloadsForGCFReader() + "/help/" + helpid + ".html";
    }

    public String getHelpFragment(String fragID) {
        return getAPI() + "/countbooks/" + fragID + ".html";
    }

    public String getOnlineClassRegistry(long clsID) {
        return getAPI() + "/?p=registeredclasses&clsid=" + clsID;
    }

    @Override
    public File getTemplateDir() {
        return webLocalFiles.getReportTemplatesDir();
    }

    private File getFactorsDir() {
        return getAppInstallDir(AppDirProperties.trafficfactors);
    }

    public File getProjectTextIndexDir() {
        return getAppInstallDir(AppDirProperties.projectsearch);
    }

    public File getImportFileSchemaDir() {
        return getAppInstallDir(AppDirProperties.importschema);
    }

    public File getScriptDir() {
        return getAppInstallDir(AppDirProperties.scripts);
    }

    public File getHistoryFile() {
        return getAppInstallDir(AppDirProperties.history);
    }

    public File getScriptLogFile() {
        return getAppInstallDir(AppDirProperties.scriptlog);
    }

    public File getImportExportProjectDir() {
        return getAppInstallDir(AppDirProperties.importexport);
    }

    /**
     * Every install-relative path above goes through here: the AppDirProperties constant supplies
     * a name under getStoragePath(). Some entries (history, scriptlog) are used as files and
     * others as directories, and nothing is created on disk.
     */
    public File getAppInstallDir(AppDirProperties a) {
        return new File(getStoragePath(), a.getFilename());
    }

    /**
     * Consulted by getQuickReportDefs to decide whether optional report definitions are offered.
     */
    public final PatchData patches = new PatchData(this);

    public File getProjectsGeoJsonFile() {
        return getUserDirFile("gcfilemanager_projects.geojson");
    }

    public File getProjectsHTMLFile() {
        return getUserDirFile("gcfilemanager_projects.html");
    }

    /**
     * Despite the name this is the JVM temp directory (java.io.tmpdir), so every getUserDirFile
     * path lives there, not in the user's home.
     */
    public static File getUserDir() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    public static String getOSUserName() {
        return System.getProperty("user.name");
    }

    public static File getUserHomeDir() {
        return new File(System.getProperty("user.home"));
    }

    public static File getUserDirFile(String fileName) {
        return new File(getUserDir(), fileName);
    }

    /**
     * Walks upward from the temp directory and returns the name of the directory sitting directly
     * under one named USERS or HOME, compared case-insensitively. For "/home/<name>/tmp" the walk
     * stops when the parent is "home" and returns "<name>". For "/tmp" no such ancestor exists, so
     * the result is null.
     */
    public String getGuessedUsername() {
        File current = getUserDir();
        if (current == null)
            return null;
        File prev = current.getParentFile();
        while (prev != null) {
            String uC = prev.getName().toUpperCase();
            if (uC.equals("USERS") || uC.equals("HOME"))
                return current.getName();
            current = prev;
            prev = current.getParentFile();
        }
        return null;
    }

    public File getIntelligentCache() {
        return getAppConfig(ConfigPropertiesFile.intelligent_cache.getFilename());
    }

    public File getLocalNetworksFile() {
        return getAppConfig(AppDirProperties.localnetworks.getFilename());
    }

    /**
     * Re-reads the gctraffic file through getGCTraffic to get the service id. The path is <browser
     * cache>/domains/<serviceID>.supplier/countserver, and a missing id yields a "null.supplier"
     * directory name.
     */
    public DomainLocalData getDomainLocalData() {
        String domID = getGCTraffic().serviceID + ".supplier";
        File domDir = new File(new File(getGCFBrowserCacheDir(), "domains"), domID);
        File dir = new File(domDir, "countserver");
        return new DomainLocalData(dir);
    }

    /**
     * One AIConfig per configuration object, handed out by getAIConfig.
     */
    private final AIConfig aiConfig = new AIConfig(this);

    public AIConfig getAIConfig() {
        return aiConfig;
    }

    public File getI18NFile() {
        return getAppConfig(ConfigPropertiesFile.i18n.getFilename());
    }

    // Generate File path in config dir
    public File getAppConfig(String name) {
        // Only builds the path; nothing is checked or created. A null config dir makes the path
        // relative to the working directory, per File(File, String).
        return new File(getConfigDir(), name);
    }

    public File getOrganizationConfig(long orgID) {
        // Uses the constant's name() rather than getFilename() as the directory. This gives
        // <config>/<organizations>/<orgID>/META.properties, the file getOrganizationConfigIDs
        // checks for.
        return new File(new File(getAppConfig(ConfigPropertiesFile.organizations.name()), Long.toString(orgID)), "META.properties");
    }

    /**
     * Keeps only subdirectories whose names parse as a long and that contain META.properties. With
     * entries "12", "tmp" and "34" where only 12 has the file, the result is [12]. Order follows
     * listFiles, which is unspecified.
     */
    public List<Long> getOrganizationConfigIDs() {
        File dirO = getAppConfig(ConfigPropertiesFile.organizations.name());
        ArrayList<Long> result = new ArrayList<>();
        if (!dirO.exists())
            return result;
        for (File f : dirO.listFiles()) {
            try {
                long orgID = Long.parseLong(f.getName());
                if (getOrganizationConfig(orgID).exists())
                    result.add(orgID);
            } catch (Exception e) {
                //Skip
            }
        }
        return result;
    }

    // Store Properties in config dir
    public void storePropertiesInConfigFile(Properties props, ConfigPropertiesFile fileID, String note) throws IOException {
        File f = getAppConfig(fileID.getFilename());
        // Replaces the file's whole content with props; when no note is given, the constant's own
        // note becomes the header comment.
        CopyUtils.storeProperties(props, f, note != null ? note : fileID.note);
    }

    /**
     * Returns null when there is no config dir. A file that exists but fails to load is treated
     * like a missing one. With createIfNotThere the caller gets whatever fileID.createProperties
     * builds (or null if that throws); without it the result is null. Several callers dereference
     * the result directly and so rely on creation succeeding.
     */
    public Properties loadPropertiesFromConfigFile(ConfigPropertiesFile fileID, boolean createIfNotThere) {
        if (getConfigDir() == null)
            return null;
        File f = getAppConfig(fileID.getFilename());
        if (f.exists()) {
            try {
                return CopyUtils.loadProperties(f);
            } catch (Exception e) {
                //Use default or return null.
            }
        }
        if (createIfNotThere) {
            try {
                return fileID.createProperties(f, this);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A missing or zero-length file is handed to fileID.createText, so an empty file is treated
     * the same as an absent one.
     */
    public List<String> loadStringsFromConfigFile(ConfigPropertiesFile fileID, boolean createIfNotThere) throws Exception {
        if (getConfigDir() == null)
            return null;
        File f = getAppConfig(fileID.getFilename());

        if (f.exists() && f.length() != 0) {
            return CopyUtils.loadStrings(f, true);
        }
        return fileID.createText(f, this);
    }

    public String crmHomeServer = "https://countdata.example/crm";

    /**
     * A new store over the trafficfactors install directory on every call.
     */
    public final FactorFileStore getSystemFactorStore() {
        return new FactorFileStore(getFactorsDir(), true);
    }

    public VehicleClassificationSystemConfig getVehicleClassificationSystems() {
        return new VehicleClassificationSystemConfig(this);
    }

    public final String WRITTEN_AT_STARTUP = "Written automatically at startup";

    /**
     * Creates the tupi file if absent; missing keys leave url and service id null.
     */
    public TUPIService getTUPIService() {
        Properties props = loadPropertiesFromConfigFile(ConfigPropertiesFile.tupi, true);
        TUPIService result = new TUPIService();
        result.url = props.getProperty("tupi.url");
        result.setServiceID(props.getProperty("tupi.serviceid"));
        return result;
    }

    /**
     * Without a gcrelay file the defaults of RelayService_Config are returned. When the file lacks
     * a url, the address falls back to the name of WKRelayServiceEnum.US.
     */
    public RelayService_Config getRelayService() {
        RelayService_Config result = new RelayService_Config();
        Properties props = loadPropertiesFromConfigFile(ConfigPropertiesFile.gcrelay, false);
        if (props == null)
            return result;
        result.defaultSecurityKey = props.getProperty("relay.post.token");
        result.setAddress(props.getProperty("relay.post.url", WKRelayServiceEnum.US.name()));
        return result;
    }

    public final RecentSetting systemRecentSettings = new RecentSetting(this);

    /**
     * Each entry maps a synonym (the key) to a WKClassificationSystemName constant name (the
     * value) and is registered in FORMAT_VERSION's static table, so it affects every later format
     * lookup. An entry whose value is not a constant name is skipped without a message.
     */
    protected void applyGCFClassificationSynonyms(Properties p) {
        for (Object key : p.keySet()) {
            String value = p.getProperty(key.toString());
            // Unknown classification system names are skipped
            try {
                WKClassificationSystemName n = WKClassificationSystemName.valueOf(value);
                FORMAT_VERSION.addWKClassificationSystemNameSynonym(key.toString(), n);
            } catch (Throwable e) {
            }
        }
    }


    public Properties getGCFClassificationSynonyms() throws IOException {
        return loadPropertiesFromConfigFile(ConfigPropertiesFile.gcf_classificationsynonyms, true);
    }

    /**
     * Reads the synonyms (creating the file if needed), adds or replaces one entry, and writes
     * with an "Added <synonym>" header. It then re-registers every entry so the new synonym works
     * at once. If the write throws, nothing is registered.
     */
    public void storeGCFClassificationSynonym(String synonym, WKClassificationSystemName baseID) throws Exception {
        Properties result = getGCFClassificationSynonyms();
        result.setProperty(synonym, baseID.name());
        storePropertiesInConfigFile(result, ConfigPropertiesFile.gcf_classificationsynonyms, "Added " + synonym);

        applyGCFClassificationSynonyms(result);
    }

    /**
     * Prefers the server id and falls back to otherAddress. Values that are null are simply
     * omitted, and because a fresh Properties is written, any other keys previously in the gcrelay
     * file are dropped.
     */
    public void storeRelayService(RelayService_Config relayService) throws IOException {
        Properties props = new Properties();

        String url = relayService.getServerID();
        if (url == null)
            url = relayService.otherAddress;


        setProperty(props, "relay.post.url", url);
        setProperty(props, "relay.post.token", relayService.defaultSecurityKey);
        storePropertiesInConfigFile(props, ConfigPropertiesFile.gcrelay, null);
    }

    public final DebugData debug = new DebugData();


    // Load config for ConfigPropertiesFile.project_repositories
    public List<ConfiguredDirectory> getProjectRepositories() {
        // The primary projectsRepository comes first when set. It is followed by numbered entries
        // 1 to 9, each checked on its own so gaps are allowed; index 10 and above are never read.
        // Paths that do not exist are skipped, and an untitled entry 3 is shown as "Repository
        // #3".
        ArrayList<ConfiguredDirectory> result = new ArrayList<>();
        if (this.projectsRepository != null) {
            result.add(projectsRepository);
        }
        Properties props = loadPropertiesFromConfigFile(ConfigPropertiesFile.project_repositories, false);
        if (props == null)
            return result;
        for (int i = 1; i < 10; i++) {
            String path = props.getProperty("solvedex.projects.path." + i);
            if (path != null) {
                File dir = new File(path);
                if (dir.exists()) {
                    String title = props.getProperty("solvedex.projects.path." + i + ".title");
                    if (title == null)
                        title = "Repository #" + i;
                    result.add(new ConfiguredDirectory(dir, title));
                }
            }
        }
        return result;
    }

    public ImagesRepository getImagesRepository() {
        return new ImagesRepository(this);
    }

    /**
     * Every key whose value parses as true in any letter case becomes an enabled wizard; other
     * values such as "yes" or "1" are ignored.
     */
    public ProjectMacrosConfig getProjectWizards() {
        ProjectMacrosConfig result = new ProjectMacrosConfig();
        Properties props = loadPropertiesFromConfigFile(ConfigPropertiesFile.project_wizards, false);
        if (props == null)
            return result;
        for (Object key : props.keySet()) {
            String ID = key.toString();
            String newValue = props.getProperty(ID);

            try {
                if (Boolean.parseBoolean(newValue.toLowerCase()))
                    result.addItem(ID);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Six definitions are always offered in this fixed order. An extra "nps" definition is added
     * only when patch 2776 is present.
     */
    public List<QuickReportDefinition> getQuickReportDefs() {
        List<QuickReportDefinition> result = new ArrayList<>();
        result.add(new QuickReportDefinition("currentdesign", true, true, true));
        result.add(new QuickReportDefinition("qr1", true, true, true));
        result.add(new QuickReportDefinition("qr2", true, true, false));
        result.add(new QuickReportDefinition("trucks", true, true, false));
        result.add(new QuickReportDefinition("quotation", true, true, true));
        result.add(new QuickReportDefinition("tmp", true, true, false));


        if (patches.hasPatch(2776))
            result.add(new QuickReportDefinition("nps", true, true, false));

        return result;
    }

    /**
     * Maps the index through the debug quick-report table, which is filled from "quickreport."
     * keys in the debug file. Any failure, including a null lookup result, falls back to returning
     * the index unchanged.
     */
    public String getCountBooksQuickReportID(String index) {
        try {
            return debug.quickReport(index).toString();
        } catch (Exception ex) {
            return index;
        }
    }

    public MicroStatsReportConfigManager microstatReports = new MicroStatsReportConfigManager(this);


    public boolean autoSignIn;

    public final BrowserConfiguration browser = new BrowserConfiguration();

    /**
     * Exposes the single static proxy object that setProxyInJVM copies into, so every holder of it
     * sees the same settings.
     */
    protected final ProxyConfiguration proxy() {
        return HttpUtilsFactory.proxy;
    }

    /**
     * Sets or clears the standard JVM proxy properties that HttpURLConnection consults, using the
     * same host and port for http and https. Credentials are not put into system properties. It
     * finishes by copying the settings into the shared HttpUtilsFactory proxy.
     */
    private void setProxyInJVM(ProxyConfiguration pxy) {
        if (pxy.isActive()) {
            System.setProperty("http.proxyHost", pxy.hostName);
            System.setProperty("http.proxyPort", Integer.toString(pxy.getPort()));
            System.setProperty("https.proxyHost", pxy.hostName);
            System.setProperty("https.proxyPort", Integer.toString(pxy.getPort()));
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        HttpUtilsFactory.proxy.copyFrom(pxy);
    }


    /**
     * Without a proxy file an empty ProxyConfiguration is returned. A missing or non-numeric port,
     * or an unknown auth method name, leaves that field at its default while the rest still loads.
     */
    public ProxyConfiguration loadProxyFromFile() throws IOException {
        ProxyConfiguration pxy = new ProxyConfiguration();
        Properties props = loadPropertiesFromConfigFile(ConfigPropertiesFile.proxy, false);
        if (props == null)
            return pxy;
        pxy.hostName = props.getProperty("proxy.hostname");
        try {
            pxy.port = Integer.parseInt(props.getProperty("proxy.port"));
        } catch (Exception e) {
        }
        pxy.userName = props.getProperty("proxy.username");
        pxy.password = props.getProperty("proxy.password");
        try {
            pxy.authMethod = ProxyConfiguration.AuthenticationMethod.valueOf(props.getProperty("proxy.authmethod"));
        } catch (Exception e) {
        }
        return pxy;
    }

    /**
     * The JVM is switched to the new proxy before the file is written, so a failed write still
     * leaves the new settings active for this session. authMethod must be non-null.
     */
    public void storeProxy(ProxyConfiguration pxy) throws IOException {
        setProxyInJVM(pxy);
        Properties props = new Properties();
        setProperty(props, "proxy.hostname", pxy.hostName);
        setProperty(props, "proxy.port", Integer.toString(pxy.getPort()));
        setProperty(props, "proxy.username", pxy.userName);
        setProperty(props, "proxy.password", pxy.password);
        setProperty(props, "proxy.authmethod", pxy.authMethod.name());
        storePropertiesInConfigFile(props, ConfigPropertiesFile.proxy, null);
    }

    /**
     * Stays null until loadFromProperties reads "gcbrowser.home" or a caller sets it.
     */
    private String pathToGCBrowser = null;

    public String getPathToGCBrowser() {
        return pathToGCBrowser;
    }

    public void setPathToGCBrowser(String value) {
        pathToGCBrowser = value;
    }

    public String browserDownloadHome = "https://countdata.example/gcfbrowser/";

    public String licenseKey, machineCode;

    private Properties _props;

    public String getPathToGCBrowser_DEFAULT() {
        //Install location for GC File Browser: %LOCALAPPDATA%\GEOCOUNTS Discovery\GEOCOUNTS Discovery.exe

        return System.getenv("LOCALAPPDATA") + File.separatorChar + "SOLVEDEX Discovery" + File.separatorChar + "SOLVEDEX Discovery.exe";
    }

    public String getPathToGCConvert_DEFAULT() {
        return System.getenv("LOCALAPPDATA") + File.separatorChar + "SOLVEDEX Data Converter" + File.separatorChar + "SOLVEDEX Data Converter.exe";
    }

    @Override
    public void loadFromFile(File configFile, Consumer<Throwable> onError) throws Exception {
        // A missing file or a directory is ignored silently. In that case no fields are loaded,
        // workbenchConfig stays null and no proxy is applied.
        if (!configFile.exists() || configFile.isDirectory()) {
            // Nothing to load
            return;
        }
        Properties props = CopyUtils.loadProperties(configFile);
        loadFromProperties(props, onError);
    }

    @Override
    public void loadFromProperties(Properties props, Consumer<Throwable> onError) throws Exception {
        // The parent loads first; everything below relies on its inherited getConfigDir() and
        // storage path.
        super.loadFromProperties(props, onError);
        _props = props;
        crmHomeServer = props.getProperty("solvedex.crm.home", crmHomeServer);
        // mkdir creates only the last level and reports failure by returning false, so a missing
        // parent leaves the directory absent without an exception.
        if (!super.getConfigDir().exists())
            super.getConfigDir().mkdir();
        defaultStationInfo = getAppConfig(ConfigPropertiesFile.defaultStationInfo.getFilename());
        imgDirsRegistry = getAppConfig(ConfigPropertiesFile.imgdirs.getFilename());
        // The image-directory registry is created at startup when absent, so later code can expect
        // the file to exist.
        if (!imgDirsRegistry.exists()) {
            ConfigPropertiesFile.imgdirs.createProperties(imgDirsRegistry, this);
        }
        licenseKey = props.getProperty("licence.key");
        machineCode = props.getProperty("licence.mc");
        setPathToGCBrowser(props.getProperty("gcbrowser.home"));
        // Any failure in the videos file falls back to a "downloadedvideos" directory under the
        // storage path, created with all parents.
        try {
            Properties videoProps = loadPropertiesFromConfigFile(ConfigPropertiesFile.videos, true);
            videoDownloads.assertSet(videoProps, "solvedex.videos.path");
        } catch (Exception ex) {
            File f = new File(getStoragePath(), "downloadedvideos");
            f.mkdirs();
            videoDownloads.assertSet(f);
        }

        try {
            Properties odbProps = loadPropertiesFromConfigFile(ConfigPropertiesFile.odb, true);
            odDBDir.assertSet(odbProps, "solvedex.odb.path");
        } catch (Exception e) {
            //No OD DB set up
        }

        // Unlike the neighbouring blocks this load is not guarded, so the national file must be
        // loadable or creatable. Each key has its own try, so one bad value keeps just that
        // default, and a missing key defaults to the current value.
        Properties nationalprops = loadPropertiesFromConfigFile(ConfigPropertiesFile.national, true);
        if (nationalprops.size() > 0) {
            try {
                nationalConventions.headerDefaults = HeaderSetupEnum.valueOf(nationalprops.getProperty("newfile.headerdefaults", nationalConventions.headerDefaults.name()));
            } catch (Exception e) {
            }
            try {
                nationalConventions.unitsPreferMetric = Boolean.parseBoolean(nationalprops.getProperty("units", Boolean.toString(nationalConventions.unitsPreferMetric)));
            } catch (Exception e) {
            }
            try {
                nationalConventions.driveRightOrLeft = Boolean.parseBoolean(nationalprops.getProperty("driveonright", Boolean.toString(nationalConventions.driveRightOrLeft)));
            } catch (Exception e) {
            }
        }


        // Keys are read from the screenoptions file. If that load returned null, each parse below
        // throws and its screenBehavior default stays in place.
        Properties screenoptionsprops = loadPropertiesFromConfigFile(ConfigPropertiesFile.screenoptions, true);
        if (props != null) {
            try {
                screenBehavior.dimensionalAnalysisMaxFiles = Integer.parseInt(screenoptionsprops.getProperty("dimensionalanalysis.maxfiles"));
            } catch (Exception e) {
                // leave default
            }

            try {
                screenBehavior.dimensionalAnalysisMaxReportPoints = Integer.parseInt(screenoptionsprops.getProperty("dimensionalanalysis.maxreportpoints"));
            } catch (Exception e) {
                //leave default
            }

            try {
                screenBehavior.dimensionalAnalysisVehiclesPerPage = Integer.parseInt(screenoptionsprops.getProperty("dimensionalanalysis.vehiclesperpage"));
            } catch (Exception e) {
                //leave default
            }

            try {
                // "icons.resolution" is parsed as a boolean; when the key is missing, toLowerCase
                // throws and the default is kept.
                screenBehavior.useHighResolutionGraphics = Boolean.parseBoolean(screenoptionsprops.getProperty("icons.resolution").toLowerCase());
            } catch (Exception e) {
                //leave default
            }

        }
        // These browser and sign-in settings come from the main properties, not from a side file;
        // a non-numeric display version keeps the current one.
        try {
            browser.displayVersion = Integer.parseInt(props.getProperty("browser.displayversion"));
        } catch (Exception e) {
        }
        String surveyTracking = props.getProperty("browser.surveytracking");
        if (surveyTracking != null) {
            browser.surveyTracking = surveyTracking;
        }
        try {
            autoSignIn = Boolean.parseBoolean(props.getProperty("gcsignin.auto", Boolean.toString(autoSignIn)));
        } catch (Exception e) {
        }

        // The stored value must match a SupportedLanguageEnum constant name. Unlike most blocks,
        // failures here are reported through onError.
        try {
            Properties i18n = loadPropertiesFromConfigFile(ConfigPropertiesFile.i18n, true);
            languageCode = SupportedLanguageEnum.valueOf(i18n.getProperty("language", languageCode.name()));
        } catch (Exception ex) {
            onError.accept(ex);
        }
        // Without a debug file an empty set is used, so "debug" is false and every debug flag is
        // turned off. With "debug=true" each key overrides its current value, and absent keys keep
        // it. A non-numeric testMESCUserID throws into the outer catch, which reports it and skips
        // all remaining debug settings.
        try {
            Properties debugprops = loadPropertiesFromConfigFile(ConfigPropertiesFile.debug, false);
            if (debugprops == null)
                debugprops = new Properties();
            boolean isDebugging = getBoolean(debugprops, "debug", false);
            if (!isDebugging) {
                debug.setAll(false);
            } else {
                debug.usePatches = getBoolean(debugprops, "usePatches", debug.usePatches);
                debug.printToMessageLog = getBoolean(debugprops, "printToMessageLog", debug.printToMessageLog);
                debug.printUncaughtExceptionsToConsole = getBoolean(debugprops, "printUncaughtExceptionsToConsole", debug.printUncaughtExceptionsToConsole);
                debug.useWebLocalFilesFromClassDir = getBoolean(debugprops, "useWebLocalFilesFromClassDir", debug.useWebLocalFilesFromClassDir);

                debug.testMESCUserID = Long.parseLong(debugprops.getProperty("testMESCUserID", "0"));
                debug.testMESCDate = debugprops.getProperty("testMESCDate");
                debug.testGeoserverUrl = debugprops.getProperty("testGeoserverUrl");

                debug.showMapDebug = getBoolean(debugprops, "showMapDebug", debug.showMapDebug);
                debug.useMapCallbackHTMLOrJSON = getBoolean(debugprops, "useMapCallbackHTMLOrJSON", debug.useMapCallbackHTMLOrJSON);
                debug.showGCConvertInMenu = getBoolean(debugprops, "showGCConvertInMenu", debug.showGCConvertInMenu);
                debug.showGCConvertPopup = getBoolean(debugprops, "showGCConvertPopup", debug.showGCConvertPopup);
                debug.showBuildRelayMetadataInMenu = getBoolean(debugprops, "showBuildRelayMetadataInMenu", debug.showBuildRelayMetadataInMenu);
                debug.showLanguageLabelsInMenu = getBoolean(debugprops, "showLanguageLabelsInMenu", debug.showLanguageLabelsInMenu);
                debug.showODDatabaseInMenu = getBoolean(debugprops, "showODDatabaseInMenu", debug.showODDatabaseInMenu);
                debug.useUnreleasedReports = getBoolean(debugprops, "useUnreleasedReports", debug.useUnreleasedReports);

                debug.overrideImportVideosDir = debugprops.getProperty("overrideImportVideosDir");

                debug.exportVideosIsVisible = getBoolean(debugprops, "exportVideosIsVisible", debug.exportVideosIsVisible);
                debug.useChartAxisBuilderWidget = getBoolean(debugprops, "useChartAxisBuilderWidget", debug.useChartAxisBuilderWidget);
                debug.showSceneDesigner = getBoolean(debugprops, "showSceneDesigner", debug.showSceneDesigner);

                debug.showProjectColStatus = getBoolean(debugprops, "showProjectColStatus", debug.showProjectColStatus);
                debug.useTfNSWMap = getBoolean(debugprops, "useTfNSWMap", debug.useTfNSWMap);

                debug.showDimensionalAnalysisButton = getBoolean(debugprops, "showDimensionalAnalysisButton", debug.showDimensionalAnalysisButton);
                debug.showDimensionalAnalysisWIMCalibration = getBoolean(debugprops, "showDimensionalAnalysisWIMCalibration", debug.showDimensionalAnalysisWIMCalibration);
                debug.showCountBooksButton = getBoolean(debugprops, "showCountBooksButton", debug.showCountBooksButton);
                debug.showAnalyzeResolutionTable = getBoolean(debugprops, "showAnalyzeResolutionTable", debug.showAnalyzeResolutionTable);
                debug.showIntersectionLookupAdvancedMenu = getBoolean(debugprops, "showIntersectionLookupAdvancedMenu", debug.showIntersectionLookupAdvancedMenu);
                debug.showClassificationButton = getBoolean(debugprops, "showClassificationButton", debug.showClassificationButton);
                debug.setUseTrafficServer(getBoolean(debugprops, "useTrafficServer10Localhost", false), debugprops.getProperty("useTrafficServerUrl"), debugprops.getProperty("useTrafficServerServiceID"));

                debug.FFMPEGInstallDir = debugprops.getProperty("ffmpegInstallDir");

                try {
                    // The loader is stored by ordinal. "headerLoader=1" picks the second
                    // HeaderLoaderType, and an out-of-range or non-numeric value keeps the current
                    // loader.
                    int headerLoaderID = Integer.parseInt(debugprops.getProperty("headerLoader", Integer.toString(debug.useHeaderLoader.ordinal())));
                    debug.useHeaderLoader = HeaderLoaderType.values()[headerLoaderID];
                } catch (Throwable e) {
                    //Might be enum problem
                }
                debug.showFirstRunOptions = getBoolean(debugprops, "showFirstRunOptions", debug.showFirstRunOptions);

                // Copies every "quickreport." entry with its full key, prefix included, into
                // debug.quickReports for getCountBooksQuickReportID.
                for (Object key : debugprops.keySet()) {
                    try {
                        if (key.toString().startsWith("quickreport.")) {
                            String qri = debugprops.getProperty(key.toString());
                            debug.quickReports.setProperty(key.toString(), qri);
                        }
                    } catch (Exception e) {
                        //Skip
                    }
                }
                for (Object key : debugprops.keySet()) {
                    try {
                        if (key.toString().startsWith("newprojectwizard.")) {
                            String npwValue = debugprops.getProperty(key.toString());
                            // The substring offset 17 is the length of "newprojectwizard.", so
                            // "newprojectwizard.roadcount=TRUE" enables the wizard id "roadcount".
                            String ID = key.toString().substring(17).trim();
                            try {
                                if (Boolean.parseBoolean(npwValue.toLowerCase()))
                                    debug.newProjectWizards.addItem(ID);
                            } catch (Exception e) {
                                //No value
                            }
                        }
                    } catch (Exception e) {
                        onError.accept(e);
                        //Skip
                    }
                }
            }

        } catch (Exception ex) {
            onError.accept(ex);
        }

        // Runs after all the settings above are in place. The proxy file is applied to the JVM
        // last, and an IOException from loading it propagates to the caller.
        workbenchConfig = new WorkbenchConfig(this, onError);
        ProxyConfiguration pxy = loadProxyFromFile();
        setProxyInJVM(pxy);
    }

    /**
     * Missing properties or a missing key give the default; any text other than "true" in some
     * letter case gives false, so "yes" reads as false.
     */
    private boolean getBoolean(Properties p, String name, boolean defaultValue) {
        if (p == null)
            return defaultValue;

        String value = p.getProperty(name, Boolean.toString(defaultValue));
        return Boolean.parseBoolean(value);
    }


    protected void saveToFile(File f, boolean makeBackupFile) throws IOException {
        if (makeBackupFile) {
            File backupFile = new File(projectTrashDir.getDir(), System.currentTimeMillis() + "." + f.getName());
            CopyUtils.copy(f, backupFile);
        }

        Properties props = CopyUtils.loadProperties(f);
        saveToProperties(props);
        CopyUtils.storeProperties(props, f, "GC File Manager Properties");
    }

    private void saveToProperties(Properties props) {

        // projectsRepository must be set here. Null values are skipped by setProperty, so a
        // cleared field leaves the old entry in the file.
        setProperty(props, "solvedex.projects.path", projectsRepository.getAbsolutePath());
        setProperty(props, "gcbrowser.home", getPathToGCBrowser());


        setProperty(props, "licence.key", licenseKey);
        setProperty(props, "licence.mc", machineCode);

        setProperty(props, "gcsignin.auto", Boolean.toString(autoSignIn));

    }

    private void setProperty(Properties props, String key, double value) {
        // NaN marks an unset number and is not written; -33.87 is stored as "-33.87".
        if (Double.isNaN(value))
            return;
        setProperty(props, key, Double.toString(value));
    }

    private void setProperty(Properties props, String key, String value) {
        // Null keys or values are ignored rather than removing an existing entry.
        if (key == null || value == null)
            return;
        props.setProperty(key, value);
    }


    /**
     * A missing key makes parseDouble see null and throw, as does text like "abc"; both return the
     * default.
     */
    private double getProperty(Properties props, String key, double defaultValue) {
        try {
            return Double.parseDouble(props.getProperty(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }


    public final NationalConventions nationalConventions = new NationalConventions();
    /**
     * Null until loadFromProperties has run, and getWorkbenchConfig returns it as is.
     */
    private WorkbenchConfig workbenchConfig;


    public WorkbenchConfig getWorkbenchConfig() {
        return workbenchConfig;
    }

    public final ScreenBehaviorOptions screenBehavior = new ScreenBehaviorOptions();

    /**
     * A fresh object per call; without a gctraffic file the constructor's defaults are returned.
     * For bounds, the current corner values act as defaults, so a missing or unparseable
     * coordinate keeps the built-in corner.
     */
    public GC_Traffic_Config getGCTraffic() {
        GC_Traffic_Config gcTraffic = new GC_Traffic_Config(this);
        Properties props = loadPropertiesFromConfigFile(ConfigPropertiesFile.gctraffic, false);
        if (props == null)
            return gcTraffic;
        gcTraffic.setDomain(props.getProperty("gctraffic.countrycode"));
        gcTraffic.serviceID = props.getProperty("gctraffic.serviceid");

        gcTraffic.defaultStationLayer.set(props.getProperty("gctraffic.stationlayer.typeid"), props.getProperty("gctraffic.stationlayer.wmsurl"), props.getProperty("gctraffic.stationlayer.wmsid"));
        gcTraffic.defaultSegmentLayer.set(props.getProperty("gctraffic.segmentlayer.typeid"), props.getProperty("gctraffic.segmentlayer.wmsurl"), props.getProperty("gctraffic.segmentlayer.wmsid"));
        gcTraffic.defaultRegionLayer.set(props.getProperty("gctraffic.regionlayer.typeid"), props.getProperty("gctraffic.regionlayer.wmsurl"), props.getProperty("gctraffic.regionlayer.wmsid"));


        gcTraffic.domainBounds().bottomLeft().setLatLng(getProperty(props, "gctraffic.bounds.bottomleft.latitude", gcTraffic.domainBounds().bottomLeft().getLatitude()), getProperty(props, "gctraffic.bounds.bottomleft.longitude", gcTraffic.domainBounds().bottomLeft().getLongitude()));
        gcTraffic.domainBounds().topRight().setLatLng(getProperty(props, "gctraffic.bounds.topright.latitude", gcTraffic.domainBounds().topRight().getLatitude()), getProperty(props, "gctraffic.bounds.topright.longitude", gcTraffic.domainBounds().topRight().getLongitude()));

        gcTraffic.roadSearchEngineClassname = props.getProperty("gctraffic.routesearch.classname");

        return gcTraffic;
    }

    /**
     * Writes the same keys getGCTraffic reads, into a fresh Properties that replaces the file.
     * domain and each layer type must be non-null, while NaN coordinates and null strings are
     * simply omitted.
     */
    public void storeGCTraffic(GC_Traffic_Config gcTraffic) throws IOException {
        Properties props = new Properties();
        setProperty(props, "gctraffic.countrycode", gcTraffic.domain.toString());
        setProperty(props, "gctraffic.serviceid", gcTraffic.serviceID);

        setProperty(props, "gctraffic.stationlayer.typeid", gcTraffic.defaultStationLayer.type.name());
        setProperty(props, "gctraffic.stationlayer.wmsid", gcTraffic.defaultStationLayer.layerID);
        setProperty(props, "gctraffic.stationlayer.wmsurl", gcTraffic.defaultStationLayer.url);

        setProperty(props, "gctraffic.segmentlayer.typeid", gcTraffic.defaultSegmentLayer.type.name());
        setProperty(props, "gctraffic.segmentlayer.wmsid", gcTraffic.defaultSegmentLayer.layerID);
        setProperty(props, "gctraffic.segmentlayer.wmsurl", gcTraffic.defaultSegmentLayer.url);

        setProperty(props, "gctraffic.regionlayer.typeid", gcTraffic.defaultRegionLayer.type.name());
        setProperty(props, "gctraffic.regionlayer.wmsid", gcTraffic.defaultRegionLayer.layerID);
        setProperty(props, "gctraffic.regionlayer.wmsurl", gcTraffic.defaultRegionLayer.url);


        setProperty(props, "gctraffic.bounds.bottomleft.latitude", gcTraffic.domainBounds().bottomLeft().getLatitude());
        setProperty(props, "gctraffic.bounds.bottomleft.longitude", gcTraffic.domainBounds().bottomLeft().getLongitude());
        setProperty(props, "gctraffic.bounds.topright.latitude", gcTraffic.domainBounds().topRight().getLatitude());
        setProperty(props, "gctraffic.bounds.topright.longitude", gcTraffic.domainBounds().topRight().getLongitude());

        setProperty(props, "gctraffic.routesearch.classname", gcTraffic.roadSearchEngineClassname);

        storePropertiesInConfigFile(props, ConfigPropertiesFile.gctraffic, null);
    }

    public CKAN_Config getCKAN() {
        CKAN_Config result = new CKAN_Config();
        Properties props = loadPropertiesFromConfigFile(ConfigPropertiesFile.ckan, false);
        if (props == null)
            return result;
        result.address = props.getProperty("ckan.address");
        return result;
    }

    /**
     * Unlike the instance overload, this never creates anything: a null, missing or empty file
     * gives null.
     */
    public static List<String> loadStringsFromConfigFile(File file) throws IOException {
        if (file == null)
            return null;
        if (file.exists() && file.length() > 0) {
            return CopyUtils.loadStrings(file, true);
        }
        return null;
    }

    public void setGCTrafficPaths(String homeDNS, String trafficApp) {
        if (homeDNS != null) {
            GC_HOME = "http://" + homeDNS;
            GC_HOME_S = "https://" + homeDNS;
        }
    }

    public String getDownloadsForGCFReader() {
        return GC_HOME_S + "/downloads/gcfreader";
    }

    private String getAPI() {
        return GC_HOME_S + "/api";
    }

    public String getFileConverter() {
        return getDownloadsForGCFReader() + "/windows/fileconverter.html";
    }

    /**
     * A key "K1" yields ".../api/gk/K1?f=html" under the current home.
     */
    public String getGKUrl(String GK) {
        return getAPI() + "/gk/" + GK + "?f=html";
    }

    public String getGCAuthEndpoint() {
        return GC_HOME_S + "/auth2/signin";

    }

    /**
     * Every key starting with "folder." adds its value to the folder list; order follows the
     * Properties key set, not the numbers in the keys.
     */
    public final GCEmailConfig getEmailService() {
        GCEmailConfig result = new GCEmailConfig();
        Properties props = loadPropertiesFromConfigFile(ConfigPropertiesFile.gcemail, false);
        if (props == null)
            return result;
        result.incomingHost = props.getProperty("incoming.host");
        String localStorePath = props.getProperty("incoming.localstore.path");
        if (localStorePath != null)
            result.incomingLocalStorage = new File(localStorePath);
        for (Object key : props.keySet()) {
            if (key.toString().startsWith("folder.")) {
                result.folders.add(props.getProperty(key.toString()));
            }
        }
        return result;
    }

    /**
     * Creates the webcams file if absent; "id.0" is the front camera and "id.1" the back, each
     * null when missing.
     */
    public WebCamConfig getWebCam() throws Exception {
        Properties props = loadPropertiesFromConfigFile(ConfigPropertiesFile.webcams, true);
        WebCamConfig result = new WebCamConfig();
        result.front = props.getProperty("id.0");
        result.back = props.getProperty("id.1");

        return result;
    }

    public String getGCRequestAccessEndpoint() {
        return GC_HOME_S + "/auth2/requestaccess";
    }

    /**
     * Supplies the report templates directory returned by getTemplateDir.
     */
    public final WebLocalFiles webLocalFiles = new WebLocalFiles();
}
