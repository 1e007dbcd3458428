/*
 * Opens one project kept in its own directory, holding the database handle, the project info and
 * helpers that each receive this object. The count, unbound-file, report, download and scene
 * helpers are created on first use, while the timeframe and tag helpers are built in the
 * constructor. Video files are registered by writing one properties file per file under a station
 * and are read back by parsing those files into video file objects. Most image calls are passed on
 * to the scenes helper.
 */
package solvedex.project.impl;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.SolveDexProjectDataConfiguration;
import solvedex.KeyGenerator;
import solvedex.domod.SolveDexProject;
import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.project.PsProjectCountData;
import solvedex.project.PsProjectDownloads;
import solvedex.project.PsProjectFileTags;
import solvedex.project.PsProjectReports;
import solvedex.project.PsProjectUnboundFiles;
import solvedex.project.PsScenes;
import solvedex.project.PsSingleProject;
import solvedex.project.PsTimeframes;
import solvedex.ps.ProjectFileIndex;
import solvedex.psusers.io.GCFMProjectDB;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PsSingleProjectImpl implements PsSingleProject {

	/**
	 * Resolves the project paths used here, such as the database, the bound directory, and the
	 * video info, timeframe and image files. Helpers read it through this object.
	 */
	public final ProjectFileIndex fileIndex; // cannot be null
	
	private final GCFMProjectDB db;
	/* Always use accessor {@link #info()} */
	private SolveDexProject _p;

	/**
	 * Created by countsimpl() on first use, using the iterate time and reader thread limits given
	 * to the constructor.
	 */
	private PsProjectCountDataImpl counts;
	private PsProjectUnboundFilesImpl unbound;

	private PsProjectReportsImpl reports;
	private PsProjectDownloadsImpl downloads;
	/**
	 * Stays null until scenes() is first called, and the image methods below read this field
	 * directly rather than through scenes().
	 */
	private PsScenesImpl scenes;
	
	/**
	 * Assigned in the constructor and final, so tags() and timeframes() always return the same
	 * object and never null.
	 */
	private final PsTimeframesImpl psTimeFrames;
	private final PsProjectFileTagsImpl psTags;


	public final SolveDexProjectDataConfiguration configuration;
	public final KeyGenerator keyGen;
	
	/**
	 * Stored only so they can be passed to the count helper when countsimpl() creates it.
	 */
	private final long maxIterateTime;
	private final int maxReaderThreads;

	/**
	 * Replaces the cached project info returned by info() and toString(), and writes nothing to
	 * the database.
	 */
	public void _set(SolveDexProject p) {
		this._p = p;
	}

	/**
	 * @return access to the project database/metadata.
	 */
	@Override
	public GCFMProjectDB dbfile() {
		return db;
	}

	/**
	 * Opens the project, creating its database when the database file is empty.
	 * @param c
	 * @param keyGen
	 * @param projectID
	 * @param p project info to use; if null it is read from the database.
	 * @param maxIterateT
	 * @param maxReaderThr
	 * @throws Exception
	 */
	public PsSingleProjectImpl(SolveDexProjectDataConfiguration c, KeyGenerator keyGen, long projectID, SolveDexProject p, long maxIterateT, int maxReaderThr) throws Exception {
		// The index and its directories are set up before the helpers are built, because
		// PsProjectFileTagsImpl takes the index when it is constructed.
		this.fileIndex = new ProjectFileIndex(projectID, c.getProjectDir(projectID));
		this.fileIndex.mkdirs();

		this.configuration = c;
		this.keyGen = keyGen;
		
		this.psTimeFrames = new PsTimeframesImpl(this);
		psTags = new PsProjectFileTagsImpl(getProjectIndex());
		
		File dbFile = new File(c.getProjectDir(projectID), ProjectFileIndex.ProjectMainFiles.db.fileName);

		this.db = new GCFMProjectDB(dbFile);

		// File.length gives 0 for a missing or empty file, so in either case the database is
		// created before the project info is read from it below.
		if (dbFile.length()<1) {
			this.db.create();
		} 

		// When the caller supplies project info, the database is not read for it; in either case
		// the project ID is then set on that info.
		if (p == null) {
			this._set(this.db.getProject());
		} else {
			this._set(p);
		}

		this._p.setGCProjectID(projectID);

		this.maxIterateTime = maxIterateT;
		this.maxReaderThreads = maxReaderThr;
	}

	@Override
	public long getLastUpdate() {
		// Returns the later of the database file time and the bound directory time.
		// File.lastModified gives 0 for a missing path, so times of 0 and 1500 give 1500.
		long lastUpdate1 = fileIndex.getDBFile().lastModified();
		long lastUpdate2 = fileIndex.getBoundDir().lastModified();

		return (lastUpdate1 > lastUpdate2) ? lastUpdate1 : lastUpdate2;
	}

	/**
	 * @return the ID of this project.
	 */
	public long getProjectID() {
		return fileIndex.projectID;
	}

	protected ProjectFileIndex getProjectIndex() {
		return fileIndex;
	}


	@Override
	public SolveDexProject info() {
		return this._p;
	}

	@Override
	public void delete() {
		fileIndex.delete();
	}


	@Override
	public PsProjectCountData counts() {
		return countsimpl();
	}

	/**
	 * used internally. Created on first use.
	 * @return
	 */
	protected PsProjectCountDataImpl countsimpl() {
		if (counts == null) {
			counts = new PsProjectCountDataImpl(this, maxIterateTime, maxReaderThreads);
		}
		return counts;
	}

	@Override
	public PsProjectUnboundFiles unbound() {
		return unboundimpl();
	}

	/**
	 * used internally. Created on first use.
	 * @return
	 */
	protected PsProjectUnboundFilesImpl unboundimpl() {
		if (unbound == null) {
			unbound = new PsProjectUnboundFilesImpl(this);
		}
		return unbound;
	}




	@Override
	public PsProjectReports reports() {
		if (reports == null) {
			reports = new PsProjectReportsImpl(this);
		}
		return reports;
	}


	@Override
	public PsProjectDownloads downloads() {
		if (downloads == null) {
			downloads = new PsProjectDownloadsImpl(this);
		}
		return downloads;
	}


	@Override
	public PsScenes scenes() {
		if (scenes == null) {
			scenes = new PsScenesImpl(this);
		}
		return scenes;
	}

	@Override
	public String toString() {
		return _p.getName();
	}

	
	/**
	 * Deletes the registration info of a video file.
	 * @param surveyID_Is_StationID
	 * @param cameraID
	 * @param fileName
	 */
	public boolean deleteVideoFile(String surveyID_Is_StationID, String cameraID,
			String fileName)  throws Exception {
		// The camera ID plays no part in the path, because the info file is found by station and
		// file name only. The result is that of File.delete, which is false when there was no such
		// file.
		File dataFile = fileIndex.getVideoInfoFile(surveyID_Is_StationID, fileName);
		return dataFile.delete();
	}

	/**
	 * Registers this file so that project deletion and file management works.
	 * @param f to be registered. 
	 * @see #deleteVideoFile(String, String, String)
	 * @see #getAllVideos(String, String)
	 */
	public long registerVideoFile(String surveyID_Is_StationID, SolveDexProjectVideoFile f)
			throws Exception {
		// Overwrites any earlier info file for the same station and name. The time is written in
		// the ISO 8601 millisecond format that toVideoCameraFile parses back.
		File dataFile = fileIndex.getVideoInfoFile(surveyID_Is_StationID, f.getName());

		Properties p = new Properties();
		p.setProperty("uniqueid", Long.toString(f.getID()));
		p.setProperty("size", Long.toString(f.length));
		p.setProperty("time", RawFmtUtils.ISO8601_MSECS_format(f.getTime()));
		p.setProperty("durationsecs", Integer.toString(f.getDurationSeconds()));
		
		// toVideoCameraFile treats a file without originaldir as not a record and returns null for
		// it.
		p.setProperty("originaldir", f.getOriginalDirectory().getAbsolutePath());
		CopyUtils.storeProperties(p, dataFile, null);
		return f.getID();
	}

	/**
	 * Updates by registering the file again and reports one changed file; any exception from the
	 * write is passed on to the caller.
	 */
	public int updateFile(String surveyID_Is_StationID, SolveDexProjectVideoFile videoFile) throws Exception {
		registerVideoFile(surveyID_Is_StationID, videoFile);
		return 1;
	}


	/**
	 *  
	 * @param surveyID_Is_StationID
	 * @param cameraID not used
	 * 
	 * @return REGISTERED files for given station.
	 */

	public List<SolveDexProjectVideoFile> getAllVideos(String surveyID_Is_StationID, String cameraID) throws Exception {
		ArrayList<SolveDexProjectVideoFile> result = new ArrayList<SolveDexProjectVideoFile>();

		// Info files that are missing or have no originaldir come back null and are skipped, so
		// the list can be shorter than the directory listing.
		for (File propsFile : this.fileIndex.getVideoInfoFiles(surveyID_Is_StationID)) {
			SolveDexProjectVideoFile f = toVideoCameraFile(propsFile);
			if (f == null) continue;
			result.add(f);
		}

		return result;
	}


 
	@Override
	public PsProjectFileTags tags() {
		return psTags;
	}

	@Override
	public PsTimeframes timeframes() {
		return psTimeFrames;
	}

	
	public SolveDexProjectVideoFile getVideoFile(String stationID, String cameraID,
			String fileName) throws Exception {
		// Returns null when no info file exists for this station and file name.
		File propsFile = this.fileIndex.getVideoInfoFile(stationID, fileName);
		return toVideoCameraFile(propsFile);
	}

	private SolveDexProjectVideoFile toVideoCameraFile(File propsFile) throws Exception {
		if (!propsFile.exists()) return null;
		Properties p = CopyUtils.loadProperties(propsFile);
		String originaldir = p.getProperty("originaldir");
		if (originaldir == null) return null;

		// the video file name is the properties file name without its extension.
		String fileName = propsFile.getName().substring(0, propsFile.getName().length() - ".properties".length());

		SolveDexProjectVideoFile result = new SolveDexProjectVideoFile();
		result.setName(fileName);

		// size has no default, so a missing size makes Long.parseLong throw, while a missing
		// uniqueid or durationsecs falls back to 0.
		result.length = Long.parseLong(p.getProperty("size"));
		result.setID(Long.parseLong(p.getProperty("uniqueid", "0")));
		// time must be in the format that registerVideoFile writes, or parsing it throws.
		result.setCreateTime(RawFmtUtils.ISO8601_MSECS().parse(p.getProperty("time")).getTime());
		result.setDurationSeconds(Integer.parseInt(p.getProperty("durationsecs", "0")));


		return result;
	}
	
	
	

	// IMAGE FILE MANAGEMENT
	
	public long createImageFile(SolveDexProjectVideoFile camFile) throws Exception {
		// The image is read from the original directory joined with the file name and stored under
		// the file's station and camera, and -1 is returned.
		File f = new File(camFile.getOriginalDirectory(), camFile.getName());
		scenes.storeImageFile(camFile.stationID.getValue(), camFile.getCameraID(), f);
		
		return -1L;
	}

	
	public boolean deleteImageFile(String surveyID, String cameraID, String label)
			throws Exception {
		return scenes.deleteImageFile(surveyID, cameraID, label);
	}
	
	public List<SolveDexProjectVideoFile> getAllImages(String surveyID, String cameraID)
			throws Exception {
		return scenes.getAllImages(surveyID, cameraID);
	}

	public boolean hasImageFiles() {
		return scenes.hasImageFiles();
	}

	
	/**
	 * Delegates to the project scenes.
	 */
	public SolveDexProjectVideoFile getImageFile(long fileID) throws Exception {
		return scenes.getImageFile(fileID);
	}
	
	/**
	 * Delegates to the project scenes.
	 */
	public boolean deleteImageFile(long fileID) throws Exception {
		return scenes.deleteImageFile(fileID);
	}
	
	
	public SolveDexProjectVideoFile getImageFile(String surveyID, String cameraID, String label) throws Exception {
		boolean loadData = true;
		
		// With a label, the image key is the label, an underscore and the survey ID, so label "A"
		// and survey "7" give "A_7"; without a label it is the survey ID alone.
		String stationFile = label != null ? label + "_" + surveyID :  surveyID;
		File f = fileIndex.getImgFile(stationFile);
		SolveDexProjectVideoFile result = new SolveDexProjectVideoFile();
		result.setCameraID(cameraID);
		if (!loadData) {
			result.set(f);
		}
		
		return result;
	}
	
}
