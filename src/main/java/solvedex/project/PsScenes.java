/*
 * Stores scene drawings and the station and camera media of a project. A scene is kept under a
 * name as SVG text and can also be read back as a ComponentScene. Images and videos are keyed by
 * station ID and camera ID, and images also have a numeric ID. Media comes back as
 * SolveDexProjectVideoFile records, and image bytes come as a stream. Station IDs can be renamed
 * or a whole station deleted across the stored files.
 */
package solvedex.project;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.scenes.ComponentScene;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public interface PsScenes {

	public String getSceneAsSVG(String fn) throws Exception;

	public void storeSceneAsSVG(String fn,String scene) throws Exception;

	public ComponentScene getScene(String fn) throws Exception;
	
	SolveDexProjectVideoFile getImageFile(String stationID, String cameraID, String type) throws Exception;

	SolveDexProjectVideoFile getCameraDefaultImage(String stationID, String cameraID) throws Exception;

	/**
	 * Writes the camera's default image to destinationJPG and returns a boolean result.
	 */
	boolean getCameraDefaultImageData(String stationID, String cameraID, File destinationJPG) throws Exception;

	boolean hasImageFiles() throws Exception;

	/**
	 * Unlike storeImageFile, this takes a timeframe value along with the image file.
	 */
	SolveDexProjectVideoFile appendImageFile(String stationID, String cameraID, long timeframe, File imageFile) throws Exception;

	SolveDexProjectVideoFile getImageFile(long imageID)  throws Exception;

	InputStream getImageFileData(long imageID) throws Exception;

	boolean updateImageFile(long imageID, String stationID,String cameraID,long time) throws Exception;
	
	boolean deleteImageFile(long imageID) throws Exception;

	SolveDexProjectVideoFile storeImageFile(String stationID, String cameraID, File imageFile) throws Exception;

	SolveDexProjectVideoFile storeImageData(String stationID,String cameraID,byte[] fileData) throws Exception;

	SolveDexProjectVideoFile getTimelapseVideoFile(String stationID, String cameraID) throws Exception;

	boolean deleteTimelapseVideoFile(String stationID, String cameraID) throws Exception;

	/**
	 * Finds the timelapse from an existing video record instead of from station and camera IDs.
	 */
	SolveDexProjectVideoFile getTimelapseVideoFile(SolveDexProjectVideoFile videoFile) throws Exception;

	List<SolveDexProjectVideoFile> getAllVideos(String stationID, String cameraID) throws Exception;

	List<SolveDexProjectVideoFile> getAllImages(String stationID, String cameraID) throws Exception;

	SolveDexProjectVideoFile getVideoFile(String stationID, String cameraID, String type) throws Exception;

	/**
	 * duration and fourtyEightHoursBlockInXMin are passed in by the caller together with the video
	 * file.
	 */
	SolveDexProjectVideoFile storeVideoFile(String stationID, String cameraID, 
			long duration, File videoFile, int fourtyEightHoursBlockInXMin) throws Exception;

	boolean deleteVideoFile(SolveDexProjectVideoFile appendedFile) throws Exception;

	int changeFileStationID(String oldStationID, String newStationID) throws Exception;

	boolean deleteStation(String stationID) throws Exception;
	
}
