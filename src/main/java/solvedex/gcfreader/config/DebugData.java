/*
 * Holds developer and debug switches as public mutable fields, along with a few override values: a
 * test user, an import-videos folder and a traffic server address. Callers read the fields
 * directly. Small predicates turn an override value into a yes or no, and setAll flips a fixed
 * group of flags together. The traffic configuration in this package reads the traffic server pair
 * to override its server address and service.
 */
package solvedex.gcfreader.config;

import java.util.Properties;

public class DebugData {
	public String FFMPEGInstallDir;

	/**
	 * Sets every flag in the list below to the same value. Flags not assigned here, such as
	 * showDimensionalAnalysisButton, showCountBooksButton and useMapCallbackHTMLOrJSON, keep their
	 * current values.
	 */
	public void setAll (boolean toggle) {
		usePatches = toggle;
		printToMessageLog = toggle;
		printUncaughtExceptionsToConsole = toggle;
		useWebLocalFilesFromClassDir = toggle;
		showMapDebug = toggle;
		showGCConvertInMenu = toggle;
		showGCConvertPopup = toggle;
		showBuildRelayMetadataInMenu = toggle;
		showLanguageLabelsInMenu = toggle;
		showODDatabaseInMenu = toggle;
		useUnreleasedReports = toggle;
		exportVideosIsVisible = toggle;
		useChartAxisBuilderWidget = toggle;
		showSceneDesigner = toggle;
		showProjectColStatus = toggle;
		showAnalyzeResolutionTable = toggle;
		showIntersectionLookupAdvancedMenu = toggle;
		useTfNSWMap = toggle;
		showDimensionalAnalysisWIMCalibration = toggle;
	};

	public final Properties quickReports = new Properties();
	/**
	 * Looks up the key "quickreport." followed by index, so quickReport("3") reads the property
	 * quickreport.3.
	 */
	public String quickReport (String index) { return quickReports.getProperty("quickreport."+index).toString(); }
	public final ProjectMacrosConfig newProjectWizards = new ProjectMacrosConfig();

	public boolean
		usePatches = false,
		printToMessageLog = false,
		printUncaughtExceptionsToConsole = false,
		useWebLocalFilesFromClassDir = false;

	/** True when a test MESC user ID has been set */
	public boolean useTestMESCUser () { return testMESCUserID > 0; }
	/**
	 * Zero or less means no test user, because useTestMESCUser reports true only for a positive
	 * ID.
	 */
	public long testMESCUserID = 0;
	public String testMESCDate = null;
	public String testGeoserverUrl = null;

	public boolean showMapDebug = false;
	public boolean useMapCallbackHTMLOrJSON = false;
	public boolean showGCConvertInMenu = false;
	public boolean showGCConvertPopup = true;
	public boolean showBuildRelayMetadataInMenu = false;
	public boolean showLanguageLabelsInMenu = false;
	public boolean showODDatabaseInMenu = false;
	public boolean useUnreleasedReports = false;

	public boolean overrideImportVideos () { return (overrideImportVideosDir != null); }
	/**
	 * Any non-null path makes overrideImportVideos return true.
	 */
	public String overrideImportVideosDir = null;

	public boolean exportVideosIsVisible = false;
	public boolean useChartAxisBuilderWidget = false;
	public boolean showSceneDesigner = false;
	public boolean showProjectColStatus = false;
	public boolean showDimensionalAnalysisButton = true;
	public boolean showDimensionalAnalysisWIMCalibration = false;
	public boolean showCountBooksButton = false;
	public boolean showAnalyzeResolutionTable = false;
	public boolean showIntersectionLookupAdvancedMenu = false;
	public boolean showClassificationButton = false;
	public HeaderLoaderType useHeaderLoader = HeaderLoaderType.none;
	public boolean useTfNSWMap = false;

	public String useTrafficServerUrl = null, useTrafficServerServiceID = null;
	/** With use10Localhost the given Url and serviceID are replaced by local defaults */
	public void setUseTrafficServer (boolean use10Localhost, String Url, String serviceID) {
		// When use10Localhost is true, both arguments are ignored and replaced by the local
		// defaults before being stored.
		if (use10Localhost) {
			Url = "http://localhost:8080";
			serviceID = "trafficserver";
		}
		useTrafficServerUrl = Url;
		useTrafficServerServiceID = serviceID;
	}

	public boolean showFirstRunOptions = false;
}
