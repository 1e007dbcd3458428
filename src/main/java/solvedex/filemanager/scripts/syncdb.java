/*
 * Turns each video survey of the current project into a header-only timeless data record, imports
 * the records into the project and then requests a file reload. Each record carries the survey ID
 * as both station ID and SI, plus station labels for region, urban area, path, description and
 * price. Camera ID, location and facing direction are then written into the same header once per
 * camera.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.VideoCameraDef;
import solvedex.domod.VideoSurvey;
import solvedex.gcfreader.CameraFacingDirections;
import solvedex.gcfreader.CounterIdentifiers;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.WKTimelessFileID;

import java.util.ArrayList;

public class syncdb extends GCFMScriptedCommand {

	public syncdb(){
		super.setDescription(false, true, "Synchronize database file with this project");
	}

	@Override
	public void setTypicalParams(TypicalParams objectParams) {
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade paramsObj) throws Exception {
		ArrayList<RawTrafficDataPlusFilename> data = new ArrayList<RawTrafficDataPlusFilename>();
		// getAllVideoSurveys is called with true, and each returned survey yields exactly one
		// record.
		for(VideoSurvey survey : context.getCurrentProject().getAllVideoSurveys(true))
			{
			RawTrafficDataPlusFilename rtd = new RawTrafficDataPlusFilename();
			rtd.fileName.setStationID(survey.surveyID);
			rtd.fileName.fileID = WKTimelessFileID.headeronly.ID;
			rtd.data.header.S.SI.set(survey.surveyID);
			rtd.data.header.S.SL.addStationLabel(StationLabelElementField.regionname, survey.regionname);
			rtd.data.header.S.SL.addStationLabel(StationLabelElementField.urbanareaname, survey.urbanareaname);
			rtd.data.header.S.SL.addStationLabel(StationLabelElementField.pathid, survey.pathid);
			rtd.data.header.S.SL.addStationLabel(StationLabelElementField.description, survey.description);
			// The price is truncated to an int, so 149.99 becomes 149.
			rtd.data.header.S.SL.addStationLabel(StationLabelElementField.price, (int)survey.contract.pricingUSD);
			
			for(VideoCameraDef cam : survey.allCameras())
				{
				// Every camera writes into the same header S of this one record; no new record is
				// created per camera.
				final CounterIdentifiers ci = new CounterIdentifiers(rtd.data.header.S);
				ci.setCameraID(cam.getCameraID());
				
				rtd.data.header.S.SG.setLatLng(cam.toLatLngHeight());
				
				CameraFacingDirections.setDirection(rtd.data.header.S, (int) cam.direction.getDegrees());
				}
			
			data.add(rtd);
			}
		
		context.uiService.createFileImportHelper().importGCData(data, false, false);
		
		// The reload is requested unconditionally, even when the project has no surveys.
		context.setFlag_ReloadFiles();
		return null;
	}

}
