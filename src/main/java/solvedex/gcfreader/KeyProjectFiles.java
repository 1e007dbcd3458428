package solvedex.gcfreader;

import solvedex.domod.DeleteDirectory;
import solvedex.project.PsSingleProject;
import solvedex.ps.ProjectFileIndex;

import java.io.File;
import java.io.IOException;

/**
 * Deal with a project, file structure in one object.  The temp and maps
 * directories are created as part of object construction.
 * <br>
 * This class supports a policy with name <mark>*TempDir*</mark>.  These
 * are directories that may be safely cleared.  So you should not use them to store important information. 
 * 
 *
 */
public class KeyProjectFiles {
    
    
    
    /**
     * The downloads directory.
     */
    private final File downloadDir;
    
    
    /**
     * Temporary directory used to hold files such as maps, exports,
     * and more.  Set up on construction automatically.
     */
    private final File tempDir;
    
    
    /**
     * The maps directory, inside the temp directory.
     */
    final private File mapsDir;

    /**
     * Where project videos are stored.
     * 
     * <p>May be null, in which case no video directory is available.
     */
    private final File videoRootDir;
    
    /**
     * See the project file index.
     */
    private ProjectFileIndex projectFileIndex;
    
    
    
    /**
     * Creates the object without a video root directory.
     * 
     * <p> See {@link #KeyProjectFiles(PsSingleProject, File)}.
     * 
     * @param project The project.
     */
    public KeyProjectFiles(PsSingleProject project) {
        this(project, null);
    }    
    
    /**
     * The main constructor, creates the temp and maps directories
     * as needed.
     * 
     * @param project The project.
     * @param vidRoot Video root directory, may be null.
     */
    public KeyProjectFiles(PsSingleProject project, File vidRoot) {
        
        
        // The file name is only a probe: its parent is taken as the downloads directory, and that
        // parent's parent is the home directory used throughout.
        downloadDir = project.downloads().getDownloadFile("nothing.dat").getParentFile();
        // The file index is rooted at the home directory, so image, bound and fragment directories
        // come from it rather than from the downloads directory.
        this.projectFileIndex = new ProjectFileIndex(project.info().getGCProjectID(), downloadDir.getParentFile());
        
        // The temp directory is created before the maps directory because maps lives inside it;
        // mkdirs would create both, but this order keeps the layout plain.
        tempDir = new File(downloadDir, "temp");
        tempDir.mkdirs();
        
        mapsDir = new File(tempDir, "maps");
        mapsDir.mkdirs();

        
        this.videoRootDir = vidRoot;
        
    }

    /**
     * The project id.
     * 
     * @return unique identifier for a Solvedex project.
     */
    public long getProjectID() {
       // The project id is read back from the file index, so it always matches the id given at
       // construction.
       return this.projectFileIndex.projectID; 
        
    }
    
    /**
     * [DataContract] Return the report fragment directory:
     * <pre>${fragment-dir}/datacontractreport</pre>
     * 
     * @return Return the directory, may not yet exist.
     */
    public File getDataContractReportFragmentDir() {
        return new File(getFragmentDir(), "datacontractreport");
    }
    
    /**
     * *VideoToolbar* Return the video touch buttons root directory.
     * 
     * @return Return the directory, may not yet exist.
     */
    public File getTouchButtonsDir() {
        return new File(getHomeDir(), "videotouchbuttons");

    }
        
    /**
     * *VideoToolbar* Return the video camera buttons directory:
     * 
     * <pre>${working-dir}/videotouchbuttons/CAMERACODE</pre>
     * 
     * @param cameraID Camera ID
     * 
     * @return Return the directory, may not yet exist.
     */
    public File getVideoCameraButtonsDir(String cameraID) {
        // Null or empty ids give null rather than the touch buttons root, so callers must check
        // for null.
        if (cameraID == null || cameraID.length() == 0) {
            return null;
        }
        // Upper-casing makes "abc" and "ABC" resolve to the same directory.
        return new File(getTouchButtonsDir(), cameraID.toUpperCase());
    }

    
    
    /**
     * Return the default directory used to store all project videos:
     * <pre>${video-root-dir}/${project-id}</pre>
     * 
     * @return Null, or the default project video directory.
     */
    public File getVideoDefaultDir() {
        
        // Without a video root there is no video directory at all; callers get null, never a
        // guessed path.
        if (this.videoRootDir == null) {
            return null;
        }
        // For example, root /videos and project 42 give /videos/42.
        return new File(this.videoRootDir, Long.toString(this.getProjectID()));
        
    }
    
    /**
     * Get the video directory for given camera:
     * <pre>${video-root-dir}/${project-id}/${camid}</pre>
     * 
     * @param camID Valid camera id.
     * 
     * @return Null on error, or the camera video directory.
     */
    public File getVideoCameraDir(String camID) {
        File dir = getVideoDefaultDir();
        if (dir == null) {
            return null;
        }
        
        // The camera id is used as given, with no case change, unlike the button directories.
        return new  File(dir, camID);
        
    }
    
    
    
    /**
     * Return the local settings file:
     * <pre>${home-dir}/localsettings.properties</pre>
     * 
     * @return Return the file, which may not yet exist.
     */
    public File getLocalSettings() {
        return new File(getHomeDir(), "localsettings.properties");
    }
    
    
    
    /**
     * Return the main root image directory.
     * 
     * @return Return the file, which may not yet exist.
     */
    public File getImagesDir() {
        return this.projectFileIndex.getImgDir();
    }
    
    
    
    /**
     * Return the file containing the data contract rules:
     * <pre>${downloads}/contractdata.txt</pre>
     *
     * @return Return the file, which may not yet exist.
     */
    public File getDataContractRules() {
        return new File(downloadDir, "contractdata.txt");
        
    }

    
    /**
     * Return the report file:
     * <pre>${temp_AppHomeDir}/datacontract.html</pre>
     * 
     * @return Return the file, which may not yet exist.
     */
    public File getDataContractReport() {
        return new File(tempDir, "datacontract.html");
    }
    
    /**
     * Return the main script to display/run/etc:
     * <pre>${downloads}/scripts[/args]/main.json</pre>
     * 
     * @return Return the file, which may not yet exist.
     */
    public File getScriptMain(String... packages) {
        // Unlike most getters here, this one creates the scripts directory and each package level
        // as a side effect.
        File result = getScriptDir();
        result.mkdirs();

        if (packages != null) {
            for (String p: packages) {
                result = new File(result, p);
                // Plain mkdir is enough because each parent was made in the previous step; if one
                // fails, later levels fail too.
                result.mkdir();
            }
        }
        
        // With packages "a","b" the result is ${downloads}/scripts/a/b/main.json; with none it is
        // ${downloads}/scripts/main.json.
        return new File(result, "main.json");
    }
    
    /**
     * Return the directory where all data analytical scripts can be saved
     * <pre>${downloads}/scripts</pre>
     * 
     * @return Return the file, which may not yet exist.
     */
    public File getScriptDir() {
        return new File(downloadDir, "scripts");

    }
    
    
    
    /**
     * Return the workbench columns location:
     * <pre>${home-dir}/workbenchcols.txt</pre>
     * 
     * @return Return the file, may not exist.
     */
    public File getWorkbenchColumns() {
        return new File(getHomeDir(), "workbenchcols.txt");
    }
    
    /**
     * Return the workbench rows location:
     * <pre>${home-dir}/workbenchrows.txt</pre>
     * 
     * @return Return the file, may not exist.
     */
    public File getWorkbenchRows() {
        return new File(getHomeDir(), "workbenchrows.txt");
    }
    
    
     
    /**
     * Return the project search directory:
     * <pre>${temp_AppHomeDir}/search</pre>
     *  
     * @return Return the folder.
     */
    public File getProjectSearchDir() {
        return new File(this.tempDir, "search");

    }
    
    /**
     * Return the station map HTML location:
     * <pre>${temp_AppHomeDir}/currentstation.html</pre>
     * 
     * @return Return the file (may or not exist).
     */
    public File getStationMap() {
        return new File(tempDir, "currentstation.html");
    }
        
    
    /**
     * Return the project map HTML location:
     * <pre>${maps-dir}/map2.html</pre>
     * 
     * @return Return the file (may or not exist).
     */
    public File getProjectMap() {
        return new File(mapsDir, "map2.html");  
    }

    /**
     * Return the report map HTML location:
     * <pre>${maps-dir}/map1.html</pre>
     * 
     * @return Return the file (may or not exist).
     */
    public File getReportMap() {
        return new File(mapsDir, "map1.html");  
    }

    
    
    /**
     * Return the main map GeoJSON:
     * <pre>${maps-dir}/map.geojson</pre>
     * 
     * @return Return the file (may or not exist).
     */
    public File getProjectMapGeoJSON() {
    	return new File(mapsDir, "map.geojson");
    }

    
    /**
     * Return the station GeoJSON:
     * <pre>${maps-dir}/currentstation.geojson</pre>
     * 
     * @return Return the file (may or not exist).
     */
    public File getStationMapGeoJSON() {
        return getGeoObjectMapGeoJSON("station");
    }

    
    /**
     * Return the region GeoJSON:
     * <pre>${maps-dir}/currentregion.geojson</pre>
     * 
     * @return Return the file (may or not exist).
     */
    public File getRegionMapGeoJSON() {
        return getGeoObjectMapGeoJSON("region");
    }
    
    
    /**
     * Return the object GeoJSON:
     * <pre>${maps-dir}/current__X__.geojson</pre>
     * 
     * Where __X__ is the object type.
     * 
     * @param type Object type.
     * 
     * @return Return the file (may or not exist).
     */
    private File getGeoObjectMapGeoJSON(String type) {
        // For example, "station" gives currentstation.geojson.
        return new File(mapsDir, "current" + type +  ".geojson");
    }

    
    /**
     * Return the file containing a timeline:
     * <pre>${temp_AppHomeDir}/timespan.html</pre>
     * 
     * @return Return the file (may or not exist).
     */
    public File getTimelines() {
        return new File(tempDir, "timespan.html");
    }

	/**
	 * Delete the maps and timeline.
	 * 
	 * @return The number of files deleted.
	 */
	public int clearUICacheFiles() {
		// Each delete counts only when it succeeds, so files that were already gone do not add to
		// the total; the result is 0 to 4.
		int result = 0;
		if (getProjectMap().delete()) {
			result++;
		}
		if (getReportMap().delete()) {
			result++;
		}
		if (getProjectMapGeoJSON().delete()) {
			result++;
		}
		if (getTimelines().delete()) {
			result++;
		}
		return result;
	}
    
    /**
     * Return the location where counts comparisons are stored:
     * <pre>${downloads}/comparecounts</pre>
     * 
     * @return Return the directory. Will exist.
     */
    public File getCompareCountsDir() {
        File result = new File(downloadDir, "comparecounts");
        // This directory is created on each call, so the returned directory exists if mkdirs can
        // make it.
        result.mkdirs();
        
        return result;
    }
    
    
    
    
    
    
    
    /**
     * Return the directory storing all report-tag values in an internal
     * format:
     * <pre>${fragment-dir}/_TAGVALUECACHE</pre>
     * 
     * @return Return the directory. May not exist.
     */
    public File getReportValueCacheDir() {
        return new File(getFragmentDir(), "_TAGVALUECACHE");
    }
    
    /**
     * Return the location where local exports are stored:
     * <pre>${downloads}/temp</pre>
     * 
     * @return Return the directory.
     */
    public File getExportFileDir() {
        // Exports share the temp directory, so clearing temp also removes exports.
        return this.tempDir;
    }

    /**
     * Return the directory for temporary files associated with a project:
     * <pre>${downloads}/temp</pre>
     * 
     * @return Return the directory.
     */
    public File getTempDir() {
        return this.tempDir;
    }
    
    /**
     * Return result-holder for all project temp files and directories.
     * @return The temp directory helper.
     */
    public ProjectTempDir getProjectTempDir() {
        // A new helper is built on every call; it only wraps the same temp directory.
        return new ProjectTempDir(getTempDir());
    }

    /**
     * Helper class to handle clean up.
     */
    static public class ProjectTempDir {
        
        private final File root;
        
        ProjectTempDir(File dir) {
            this.root = dir;
            // mkdir, not mkdirs: the parent must already exist, which the outer constructor
            // ensures for the temp directory.
            root.mkdir();
        }
        
        public File getFile(String fileName) {
            return new File(root, fileName);
        }
        
        public File newDir() {
            // Named by the current time in milliseconds; two calls in the same millisecond return
            // the same directory.
            return mkdir(Long.toString(System.currentTimeMillis()));
        }
        
        public File newDir(String name) {
            File d = mkdir(name);
            // Gives root/name/<millis>; names can collide within one millisecond as above.
            File result = new File(d, Long.toString(System.currentTimeMillis()));
            result.mkdir();
            return result;
        }
        
        public File newFile(String ext_no_period) {
            // Only builds the name and does not create the file; collisions within one millisecond
            // are possible.
            return getFile(System.currentTimeMillis() + "." +  ext_no_period);
        }
        
        public File newFile(String prefix, String ext_no_period) throws IOException {
            // Creates the file on disk with a unique name, unlike the single-argument form.
            return File.createTempFile(prefix, "." + ext_no_period, root);
        }
        
        private File mkdir(String name) {
            File result =  new File(root, name);
            result.mkdir();
            return result;
            
        }
        
        public File get() {
            return root;
        }
        
        public int clear() {
            DeleteDirectory d = new DeleteDirectory(true);
            // Deletes the contents under root; the return value is whatever count DeleteDirectory
            // reports.
            return d.applyAsInt(root);
        }
        
    }

    /**
     * Get a Survey Sequence File.
     * 
     * @param userID Valid user ID.
     * @param date_YYYYMMDD Starting Date.
     * @param ext The extension of the file.
     * 
     * @return The File.
     */
    private File getSurveySequenceFile(String userID, String date_YYYYMMDD, String ext) {
        // For example, user "ab" and date 20240101 with "html" give AB_20240101.html; a null
        // userID throws.
        String fileName =  userID.toUpperCase() + "_" + date_YYYYMMDD + "." + ext;
        // This directory is under maps, whereas the survey sequence index is under temp.
        return new File(new File(mapsDir, "surveysequences"), fileName);
    }
    
    /**
     * The survey sequence HTML file, named with the userID and date of the survey.
     * 
     * @param userID .
     * @param date_YYYYMMDD Date of the survey.
     * 
     * @return Return the file (which may or may not exist).
     * 
     */
    public File getSurveySequenceHTML(String userID, String date_YYYYMMDD) {
        return getSurveySequenceFile(userID, date_YYYYMMDD, "html");
    }
    
    
    
    /**
     * See {@link #getSurveySequenceHTML(String, String)}
     * 
     * @param userID .
     * @param date_YYYYMMDD Date of the survey.
     * 
     * @return The GeoJSON file of the survey sequence.
     */
    public File getSurveySequenceGeoJSON(String userID, String date_YYYYMMDD) {
        
        return  getSurveySequenceFile(userID, date_YYYYMMDD, "geojson");
        
        
    }
    
    
    /**
     * Return the find road segments:
     * <pre>${tempdir}/locateroads/index.html</pre>
     * 
     * @return Return the file (may or not exist).
     */
    public File getLocateRoadsHTML() {
        return new File(new File(getTempDir(), "locateroads"), "index.html");
         
    }
    
    /**
     * Return the located roads data:
     * <pre>${tempdir}/locateroads/data.geojson</pre>
     * 
     * @return Return the file (may or not exist).
     */
    public File getLocateRoadsGeoJSON() {
        return new File(new File(getTempDir(), "locateroads"), "data.geojson");
    }
    
    /**
     * The index of the survey sequence HTML files:
     * <pre>${tempdir}/surveysequences/index.html</pre>
     * 
     * @return Return the file (may or not exist).
     */
    public File getSurveySequenceIndex() {
        return new File(new File(getTempDir(), "surveysequences"), "index.html");
    }

    
    /**
     * Return the HOME application directory.
     * 
     * @return Return the home directory, should always exist.
     */
    public File getHomeDir() {
        // Derived from the downloads directory found at construction, not stored separately.
        return downloadDir.getParentFile();
        
    }
    
    /**
     * Return the in-bound file directory.
     * 
     * @return The directory.
     */
    public File getBoundDir() {
        return projectFileIndex.getBoundDir();
    }
    
    /**
     * Return the count report fragment directory.
     * 
     * @return Return the directory. May not exist.
     */
    public File getFragmentDir() {
    	return  projectFileIndex.getCountReportsRootDir();
    }
    
    /**
     * The fragment directory of user selected count reports.
     * 
     * @return Return the directory. May not exist.
     */
    public File getUserSelectedFragmentDir() {
    	return projectFileIndex.getCountReportParamsRootDir();
    }
    
    /**
     * Fetches the directory of geo-locations:
     * <pre>${home-dir}/geolocs</pre>
     * 
     * @return Return the directory of them.
     */
    public File getGeoLocsDir() {
        return new File(getHomeDir(), "geolocs");
    }

    /**
     * Return a file in the errors directory, which is created as needed:
     * <pre>${downloads}/errors</pre>
     *  
     * @param fileName The filename, which must be valid.
     * 
     * @return The File.
     */
    public File getErrorFile(String fileName) {
        
        
        File dir = new File(downloadDir, "errors");
        // Creates the errors directory on every call so the returned file can be written at once.
        dir.mkdirs();
         
        
        return new File(dir, fileName);
    }

}
