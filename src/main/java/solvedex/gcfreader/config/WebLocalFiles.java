package solvedex.gcfreader.config;

import java.io.File;
import java.io.IOException;

/**
 * Lists HTML, js files etc on the Local Filesystem.
 */
public class WebLocalFiles {
    

    /**
     * Both fields stay null until init runs; get() then resolves against the working directory and
     * getUrl() starts with "null".
     */
    private File webDir;
    private String webUrl;
    
    /**
     * Locates the local 'web' folder: next to the 'classes' folder when debugging,
     * otherwise under the current working directory.
     */
    public void init(boolean isDebugging) throws IOException {
        
        if (isDebugging) {
            // Resolves the directory holding this class; everything before the first "/classes/"
            // is taken as the build root, so a path with no "/classes/" segment leaves the whole
            // path in pathArr[0].
            String path = getClass().getResource("").getPath();
            String[] pathArr = path.split("/classes/");
            webDir = new File (pathArr[0], "web");
            // Built by string concatenation, not File.toURI, so spaces or other special characters
            // in the path are not escaped.
            webUrl = "file://" + pathArr[0] + "/web";
        } else {
            // Canonical path of the working directory, so a launch from another folder resolves to
            // a different web dir.
            String path = new File(".").getCanonicalPath();
            webDir = new File(path, "web");
            webUrl = "file://" + path + "/web"; 
        }
        
        // Make sure they are there:
        getReportTemplatesDir().mkdir();
    }

    @Override
    /**
     * Return local web dir or null
     */
    public String toString() {
        // Before init there is no directory, so this returns null rather than a path.
        if (webDir == null) return null;
        return webDir.getAbsolutePath();
    }

    
    // ----------------------------------------------
    // URLs for rel paths in the local web folder
    // ----------------------------------------------
    
    /**
     * Output: "file://[yadda]/[yadda]/web" + offsetFromWeb
     * Ensure offsetFromWeb starts with "/"
     */
    protected String getUrl(String offsetFromWeb) {
        // Plain concatenation with no separator: "rel" without a leading slash yields
        // ".../webrel".
        return webUrl + offsetFromWeb;
    }
    
    
    /**
     * A leading "/" in offsetFromWeb is harmless here; new File(webDir, "/maps") still resolves
     * under webDir.
     */
    private File get(String offsetFromWeb) {
        return new File(webDir, offsetFromWeb);
    }
    
    public File getReportTemplatesDir() {
        return get("report_templates");
    }
    
    // ----------------------------------------------
    // cbincludes folder
    // ----------------------------------------------
    
    public File getCBIncludes() {
        return get("cbincludes");
    }

    public File getCBIncludes(String fileName) {
        return new File(getCBIncludes(), fileName);
    }

    public File getCBIncludesLightCSS() {
        return getCBIncludes("light.css");  // Hard-code for now
    }
    
    // ----------------------------------------------
    // maps folder
    // ----------------------------------------------

    public File getSparklineDummyPNG() {
        return getMapFile("sparkline.png");
    }

    public File getLocateRoadsMap() {
        return getMapFile("locateroads.html");
    }

    public File getSurveySequenceMap() {
        return getMapFile("surveysequence.html");
    }

    public File getProjectMap() {
        return getMapFile("projectmap.html");
    }

    public File getProjectListMap() {
        // The project list shares the single-project map page.
        return getProjectMap(); 
    }

    public File getNoProjectMap() {
        return getMapFile("nomap.html");
    }

    public File getNotSignedIn() {
        return getMapFile("notsignedin.html");
    }

    public File getMapFile(String fileName) {
        // Map assets all live under web/maps.
        return get("/maps/" + fileName);
    }

    public File getMapsDir() {
        return get("/maps");
    }
    
    // ----------------------------------------------
    // TMD
    // ----------------------------------------------

    /** The resources are in the same location as the map (the 'maps' dir) */
    public File getTMDResDir() {
        return getMapsDir();
    }

    public File getTMDHtml() {
        return getMapFile("tmd.html");
    }


    // ----------------------------------------------
    // Web Scene
    // ----------------------------------------------

    /**
     * A fully formed local file URL to the WebScene page.
     */
    public String getSceneURL() {
        // The query parameter is passed through as part of the file URL.
        return getUrl("/stationgeometry/index.html?template=gcfilemanager");
    }


    // ----------------------------------------------
    // Signup popup
    // ----------------------------------------------

    public String getSignupURL() {
        return getUrl("/signup/index.html");
    }

    
    
}
