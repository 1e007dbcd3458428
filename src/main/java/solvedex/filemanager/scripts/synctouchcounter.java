/*
 * Pushes the current project's raw count data to a remote TouchCounter project. It signs in, then
 * either creates a remote project from the current project's ID, name, description and client, or
 * downloads the files of the existing remote project given by projectid. A ReceiveAndAddSurveys
 * handler walks the raw count metadata and builds survey, station and header lookups. Two passes
 * over its stations follow: the first adds every camera with its position and facing direction,
 * and only then does the second upload each camera's default image.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.SolveDexProject;
import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.filemanager.touchcounter.ReceiveAndAddSurveys;
import solvedex.filemanager.touchcounter.TouchCounter;
import solvedex.gcfreader.CameraFacingDirections;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class synctouchcounter extends GCFMScriptedCommand {

	public synctouchcounter() {
		super.setDescription(false, true, null);
	}
	
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.addLong("projectid", "Remote project ID");
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade jsonParams) throws Exception {

		SyncTCParameters params = createParams(jsonParams); 

		
		TouchCounter tc = TouchCounter.signIn(context.getEngine());
		
		// Ends up as the ID returned by createRemoteProject or the one supplied, and every later
		// TouchCounter call is keyed on it.
		long remoteProjectID = 0;
		if (params.shouldCreateRemoteProject()) {
			// A project is needed. Use the current one, this will in effect "push" the current
			// project to the remote project
			SolveDexProject cp = context.getCurrentProject().getPs().info(); 
			
			remoteProjectID = tc.createRemoteProject(cp.getGCProjectID(), cp.getName(), cp.getDescription(), cp.client.projectID);
		} else {
			// We should use an existing remote project. Download the project first.
			tc.downloadGCFiles(params.remoteProjectID);
			remoteProjectID = params.remoteProjectID;
		}
		
		ReceiveAndAddSurveys receiver = tc.createAddSurveysHandler(remoteProjectID);
		
		// The receiver is filled here, and both loops below read only what it collected, so an
		// empty count set adds no cameras or images.
		context.getCurrentProject().counts().iterateRawCountMetaData(receiver);
		
		for (String stationID : receiver.stationIDs()) {
			String surveyID = receiver.getSurveyID(stationID);
			
			RawTrafficDataHeader header = receiver.getHeader(stationID);
			String cameraID = receiver.getCameraID(surveyID);
			// The facing direction comes from the same station header whose SG point supplies the
			// latitude and longitude below.
			int direction360 = CameraFacingDirections.getDirection360(header.S);
			
			tc.addCamera(remoteProjectID, surveyID, cameraID, header.S.SG.point.getLatitude(), header.S.SG.point.getLongitude(), direction360);
		}

		for (String stationID : receiver.stationIDs()) {
			String surveyID = receiver.getSurveyID(stationID);
			String cameraID = receiver.getCameraID(surveyID);

			// The image is looked up by the station ID and the camera ID the receiver mapped to
			// that station's survey, the same pair used when the camera was added.
			SolveDexProjectVideoFile f = context.getCurrentProject().getPs().scenes().getCameraDefaultImage(stationID, cameraID);
		
			tc.addCameraImg(remoteProjectID, surveyID, f.getCameraID(), context.getEngine().getNewFileBuilder().newFile(f.getOriginalDirectory(), f.getName()));
		}
		
		return null;
	}

	/** 
	 * Create the job parameters.
	 */
	private SyncTCParameters createParams(JSONObjectFacade params) {
		SyncTCParameters result = new SyncTCParameters();
		
		// When projectid is absent the default of 0 is kept, which makes shouldCreateRemoteProject
		// return true.
		result.remoteProjectID = params.getLong("projectid", result.remoteProjectID);
		
		return result;
	}
	
	public class SyncTCParameters {
		public long remoteProjectID;
		
		public boolean shouldCreateRemoteProject() {
			// Zero is the only value that means "create"; any other value, even a negative one, is
			// treated as an existing remote project ID.
			return remoteProjectID == 0;
		}
		
		public boolean getDataFiles = true;
		public boolean setSurveys = true;
	}
}
