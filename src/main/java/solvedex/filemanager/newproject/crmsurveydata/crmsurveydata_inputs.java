/*
 * Carries the user's choices and intermediate results from getUserInputs through download, project
 * creation and image import. It also exposes the project coordinate, which is set from the photo
 * features' center when images arrive.
 */
package solvedex.filemanager.newproject.crmsurveydata;

import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;

public class crmsurveydata_inputs implements ProjectMacroInputs,CoordinateObject {
	Long projectID;
	
	public boolean getFiles;
	public boolean getImages;
	
	public String projectName;
	public String projectInfo;
	/**
	 * A null or non-positive ID is invalid, so 0 from the placeholder or the prompt's default
	 * counts as no choice.
	 */
	public boolean isProjectIDValid(){
		if(projectID == null) return false;
		if(projectID <= 0) return false;
		return true;
	}
	final LatLongCoordinate projectCoordinate = new LatLongCoordinate();
	double projectRadiusKm = 0;
	
	/**
	 * _executeNoUI fills these with temp files for the downloaded survey script and photo listing;
	 * the second stays null unless images were requested.
	 */
	File saveToGCFScript = null;
	File saveToImagesScript = null;

	@Override
	public LatLongCoordinate getCoordinate() {
		return projectCoordinate;
	}
}
