/*
 * Runs the video preparation wizard over every camera in a WizardAllInfo. execute builds an
 * ExecVideoPrepWizard, whose constructor immediately writes project.json from all cameras' tagged
 * files, and hands it to showBasicBlockingActivity as the work to run with a progress predicate.
 * apply calls doCamera for each camera in order. doCamera writes a JSON list of the tagged files
 * and, when doTimeLapse is set, makes a timelapse per file, keeps the largest frame as the
 * keyframe PNG, joins the timelapses and deletes the temporaries. The first exception stops the
 * loop and is returned rather than thrown.
 */
package solvedex.filemanager.videosetup;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.crm.domod.VideoProjectData;
import solvedex.crm.domod.VideoProjectFormatter;
import solvedex.crm.domod.VideoSurveyData;
import solvedex.domod.SolveDexProject;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.scripts.joinvideos;
import solvedex.filemanager.scripts.timelapse;
import solvedex.filemanager.scripts.videotools.FilesCreatedForTimelapse;
import solvedex.filemanager.scripts.videotools.ListVideoFormatEnum;
import solvedex.filemanager.scripts.videotools.VideoImportFile;
import solvedex.filemanager.scripts.videotools.WizardAllInfo;
import solvedex.filemanager.scripts.videotools.WizardCameraInfo;
import solvedex.traffic.formats.video.VideoCameraInformation;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import nortetec.ffmpeg.FFMPEG;

public class VideoCameraWizardAction extends VideoSetupController_AbstractAction{
	private final WizardAllInfo wiz;
	
	/**
	 * Read once when execute builds the wizard; when false, each camera only gets its JSON file
	 * listing.
	 */
	public boolean doTimeLapse = true;

	public VideoCameraWizardAction(WizardAllInfo wiz) {
		super("wizard");
		this.wiz = wiz;
	}
	
	@Override
	public void execute() throws Exception {
		ExecVideoPrepWizard doWiz = new ExecVideoPrepWizard(
				wiz,
				doTimeLapse,
				new FFMPEG(this.getGCFileManager().fs.getFFMPEG()),
				this.getGCFileManager().messageLog.newCallback(),
				this.getCurrentProject());
		
		
		// No init consumer is given, so per-file feedback comes from the message log callback
		// passed into ExecVideoPrepWizard.
		Consumer<Predicate<Object>> initCallback = null; 
		
		String title = this.getGCFileManager().resources.getResourceMessage("menu.videotools.preparationwizard");
		super.showBasicBlockingActivity(title, doWiz, initCallback);
	}

	
	
	
	protected static void doCamera(
			WizardCameraInfo cam,
			boolean doTimeLapse,
			DoublePredicate oneFileTimelapseProgress,
			Predicate<Object> filesInCamFeedback,
			FFMPEG ffMpeg
			) throws Exception {
		List<VideoImportFile> mp4Files = cam.getAllTagged();
		
		//print this file
		ListVideoFormatEnum.JSON.print(mp4Files, cam.listFile());

		// The file listing above is written even when timelapses are turned off.
		if(!doTimeLapse){return;}
		
		int currentFiles = 0;
		

		//delete the keyframe image 
		cam.getKeyFramePng().delete();
		
		for(VideoImportFile f:mp4Files){
			currentFiles++;
			
			//exit if the progress callbacks ask to stop
			boolean shouldContinue = oneFileTimelapseProgress.test(((double)currentFiles)/((double)mp4Files.size()));
			if(!shouldContinue){return;}
			shouldContinue = filesInCamFeedback.test(f.mp4.getName());
			if(!shouldContinue){return;}
			
			FilesCreatedForTimelapse tlf = timelapse.doTimelapseForFile(f.mp4, 60, 5, ffMpeg, null);
			// Timelapses are appended in tagged-file order, which is the order joinvideos
			// concatenates them in.
			cam.timelapses.add(tlf.mp4Output);
			
			//keep the largest frame as the keyframe image
			File largestFrame = tlf.getLargestFrame();
			if(largestFrame != null && largestFrame.length() > cam.getKeyFramePng().length()){
				CopyUtils.copy(largestFrame, cam.getKeyFramePng());
			}
			tlf.cleanup();
			
			
		}
		// The join gets the same two predicates, so a stop request can also end it.
		joinvideos.exec(ffMpeg, cam.timelapses, cam.getCombinedTimelapse(), oneFileTimelapseProgress, filesInCamFeedback);
		//now delete all of the temp files
		if(cam.timelapses.size() > 0){
			// Each timelapse is removed after the join, then the first one's parent directory is
			// deleted, which File.delete does only when it is empty.
			for(File f:cam.timelapses){
				f.delete();
			}
			//delete the parent directory
			(cam.timelapses.get(0).getParentFile()).delete();
		}
		
	}
	
	
	
	
	/**
	 * Work unit for the blocking activity: it reports failure by returning an Exception instead of
	 * throwing.
	 */
	static class ExecVideoPrepWizard implements Function<DoublePredicate,Exception>{
		final WizardAllInfo wiz;
		private Predicate<Object> filesInCamCallback;
		final FFMPEG ffMpeg;
		final boolean doTimeLapse;
		/**
		 * project.json is written here, before any timelapse work, so it exists even if apply
		 * never runs; write errors propagate out of execute.
		 */
		private ExecVideoPrepWizard(WizardAllInfo w,boolean doTimeLapse,FFMPEG ffMpg,Predicate<Object> onEvent,GCFileManagerCurrentProject p) throws Exception{
			this.wiz = w;
			this.doTimeLapse = doTimeLapse;
			this.filesInCamCallback = onEvent; 
			this.ffMpeg = ffMpg;

			//WRITE PROJECT.JSON FILE
			File projectJson = new File(w.dir,"project.json");
			writeProjectFile(p.getPs().info(), projectJson);
		}
		
		private void writeProjectFile(
				SolveDexProject p,
				File projectJson) throws Exception{
			final VideoProjectData videoProjectData = new VideoProjectData(p);
			// Each flag becomes true if at least one camera reports it.
			boolean hasCrossings = false;
			boolean hasUturns = false;
			
			for(WizardCameraInfo cam:wiz.cameraDirs){
				if(cam.hasCrossings()){
					hasCrossings = true;
				}
				if(cam.hasUTurns()){
					hasUturns = true;
				}
				String surveyDesc = null;
				// Surveys get no description; the camera is then looked up by the same camera ID
				// it was registered under.
				VideoSurveyData _survey = videoProjectData.addSurveyAndCamera(cam.surveyID(),cam.getStationID(),surveyDesc,cam.getCameraID(),cam.getDescription(),cam.getCoordinate());
				VideoCameraInformation _cam = _survey.getCamera(cam.getCameraID());
				for(VideoImportFile taggedFile:cam.getAllTagged()){
					_cam.add(taggedFile);
				}
			}
			
			
			//store whether any camera has "crossings" and whether any has "uturns"
			videoProjectData.setOtherInfo(hasCrossings,hasUturns);
			
			// The project data is still fully built when no file is given; only the JSON write is
			// skipped.
			if(projectJson==null){
				return;
			}
			VideoProjectFormatter formatter = new VideoProjectFormatter();
			formatter.printJSON(videoProjectData, projectJson);

		}

		@Override
		public Exception apply(DoublePredicate oneFileTimelapseCallback) {
			//FOR EACH CAMERA, ...
			Exception err = null;
			// Cameras run in order, and a failure stops the rest: if the second fails, the third
			// is never processed, while the first camera's outputs remain.
			for(WizardCameraInfo cam:wiz.cameraDirs){
				try{
					VideoCameraWizardAction.doCamera(cam,this.doTimeLapse,oneFileTimelapseCallback,this.filesInCamCallback,ffMpeg);
				}catch(Exception e){
					err = e;
					break;
				}
			}
			// Null means every camera finished.
			return err;	}

	}

}
