/*
 * Drives the vehicle detection pipeline from the analysis tab and reports its state. setFrom reads
 * each step's output through VROutputFiles, shows a count or size in that step's label, and turns
 * the label red when the output is missing or empty. The buttons run the steps in order: run
 * inference to write the objects log, split the video into frames, compute the supervisor, compute
 * trajectories, classify objects, then compute vehicle counts. Each later step reads files written
 * by an earlier one. The handlers use the parent controller set by init to reach the model and
 * files, report errors, and refresh the tab.
 */
package solvedex.filemanager;

import solvedex.filemanager.videosetup.VideoSplitIntoFramesAction;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.tupiai.trajectory.ObjectTrajectory;
import solvedex.tupiai.vrmodel.VREngine;
import solvedex.tupiai.vrmodel.VREngineClassifier;
import solvedex.tupiai.vrmodel.VREngineClassifierFactory;

import java.io.File;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * Analysis tab of the vehicle detection view.
 */
public class AIVehicleDetectionAnalysisController extends GCFileManagerAbstractController {
	@FXML Label lblAnalysisCreateBoxes;
	@FXML Label lblAnalysisSplitVideo;
	@FXML Label lblAnalysisComputeSupervisor;
	
	@FXML Label lblAnalysisComputeVehicleTrajectories;
	@FXML Label lblAnalysisComputeObjectClasses;
	@FXML Label lblAnalysisComputeVehicleCounts;

	@FXML ChoiceBox<VREngineClassifier> cbObjectClassifier;

	@FXML GridPane gpAnalysisPaths;

	private AIVehicleDetectionController parent;
	
	/**
	 * Startup
	 */
	protected void init(AIVehicleDetectionController p) {
		// Every button handler dereferences parent, so init must run before any click.
		parent = p;

		cbObjectClassifier.getItems().clear();
		// A factory whose create throws is skipped, so the box can hold fewer classifiers than
		// there are factories.
		for (VREngineClassifierFactory f : VREngineClassifierFactory.values()) {
			try {
				cbObjectClassifier.getItems().add(f.create());
			} catch (Exception e) {
			}
		}
		cbObjectClassifier.getSelectionModel().select(0);
	}
	
	protected void clear() {
		lblAnalysisCreateBoxes.setText(null);
		lblAnalysisSplitVideo.setText(null);
		lblAnalysisComputeSupervisor.setText(null);
		lblAnalysisComputeVehicleTrajectories.setText(null);
		lblAnalysisComputeVehicleCounts.setText(null);
	}

	/**
	 * Give some info for user looking at the filesystem
	 * 
	 * @param vrOutputs
	 */
	protected void setFrom(VROutputFiles vrOutputs) {
		GetFileSize getSize = new GetFileSize();
		
		// File.length is in bytes and is 0 for a missing file, so a missing log shows as the MP4
		// name followed by 0.
		lblAnalysisCreateBoxes.setText(vrOutputs.getMP4Name() + " " + vrOutputs.getObjectsLog().length());
		setColor.accept(vrOutputs.getObjectsLog(), lblAnalysisCreateBoxes);

		lblAnalysisSplitVideo.setText(Long.toString(getSize.applyAsLong(vrOutputs.getFramesDir())));
		setColor.accept(vrOutputs.getFramesDir(), lblAnalysisSplitVideo);

		long countVehicleTrajectories = getSize.applyAsLong(vrOutputs.getVehiclesTrajectoriesDir());
		lblAnalysisComputeVehicleTrajectories.setText(Long.toString(countVehicleTrajectories));
		setColor.accept(vrOutputs.getVehiclesTrajectoriesDir(), lblAnalysisComputeVehicleTrajectories);

		long countObjectClasses = getSize.applyAsLong(vrOutputs.getObjectClassesFile());
		lblAnalysisComputeObjectClasses.setText(Long.toString(countObjectClasses));
		setColor.accept(vrOutputs.getObjectClassesFile(), lblAnalysisComputeObjectClasses);

		long fileSize = getSize.applyAsLong(vrOutputs.getRawTrafficTxtFile());
		lblAnalysisComputeVehicleCounts.setText(Long.toString(fileSize));
		// Red here depends only on the size being zero, not on whether the path exists.
		setColor.apply(fileSize == 0, lblAnalysisComputeVehicleCounts);
		
		// If the vehicle counts were computed then load them into the display
		if (fileSize > 0) {
			// A failed load is reported but does not stop setFrom, so the signal labels below
			// still update.
			try {
				loadGCF(vrOutputs.getRawTrafficTxtFile());
			} catch (Exception ee) {
				// Don't abort, just show the error
				if (parent != null) {
					parent.doHandleError(ee, null);
				}
			}
		}

		// Every signal writes the same label, so only the last signal ID and its states size stay
		// visible. The colour always comes from the shared signals directory.
		for (String signalID : vrOutputs.getSignalsIDs()) {
			VROutputFiles.SignalData s = vrOutputs.getSignalData(signalID);
			lblAnalysisComputeSupervisor.setText(signalID + " " + getSize.applyAsLong(s.getStates()));
			setColor.accept(vrOutputs.getSignalsDir(), lblAnalysisComputeSupervisor);
		}
	}	
	
	/**
	 * Load the raw traffic data file and draw it.
	 * 
	 * @param txt
	 * @throws Exception
	 */
	private void loadGCF(File txt) throws Exception {
		// Clearing first means a reload replaces the drawn vehicles instead of adding to them.
		parent.objectsDisplayController.clear();
		RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(txt, true);
		parent.objectsDisplayController.addVehicles(rtd.header, rtd.observations());
	}

	/**
	 * Shows a node red when its file is missing or empty.
	 * 
	 */
	public static SetFileColor setColor = new SetFileColor();

	public static class SetFileColor implements BiConsumer<File, Node> {
		@Override
		public void accept(File d, Node lbl) {
			// Missing or empty files get a red
			boolean shouldHighlight = false;
			// A missing path is red, and so is an existing regular file of length 0. An existing
			// directory is never red, even when it is empty.
			if (!d.exists()) {
				shouldHighlight = true;
			} else if (d.isFile() && d.length() <= 0) {
				shouldHighlight = true;
			}
			apply(shouldHighlight, lbl);
		}

		public void apply(boolean shouldHighlight, Node target) {
			if (shouldHighlight) {
				target.setStyle("-fx-text-fill: red");
			} else {
				// A null style drops the red fill and restores the default text colour.
				target.setStyle(null);
			}
		}
	}

	@FXML
	private void btnRunVideoOnClick(ActionEvent evt) {
		VROutputFiles dataFiles = parent.getVROutputFiles.get();
		// With no output files selected there is nothing to analyse, so the click does nothing.
		if (dataFiles == null) {
			return;
		}
		AIVehicleDetectionModel.AIVehicleDetectionController_DrawGeoOptions options = parent.createOptionsFromUI();
		File vid = dataFiles.getMP4File();
		try {
			parent.redrawScene();
			parent.execInferenceOnMP4(vid, dataFiles.getObjectsLog(), 
					parent.getModel().context,
					options);
		} catch (Exception e) {
			parent.doHandleError(e, null);
		}
	}

	@FXML
	private void btnSplitVideoIntoFramesOnClick(ActionEvent evt) {
		VROutputFiles dataFiles = parent.getVROutputFiles.get();
		// 1.) Break video into frames
		File mp4 = dataFiles.getMP4File();
		if (mp4 == null) {
			return;
		}
		try {
			VideoSplitIntoFramesAction action = new VideoSplitIntoFramesAction();
			action.init(this);
			File framesDir = dataFiles.getFramesDir();
			if (framesDir == null) {
				return;
			}
			// The refresh is passed as the completion callback and wrapped through
			// GCFileManager.runLater, so the tab is recomputed after splitting ends rather than at
			// once.
			action.execute(mp4, framesDir, GCFileManager.runLater.createRunnable(new RunRecomputeAnalysisTab(parent)));
		} catch (Exception e) {
			parent.doHandleError(e, mp4);
		}
	}

	static class RunRecomputeAnalysisTab extends AIVehicleDetectionController.AIVehicleDetectionController_Parented implements Runnable {
		RunRecomputeAnalysisTab(AIVehicleDetectionController p) {
			super(p);
		}

		/**
		 * After splitting the video into frames, refresh this tab.
		 */
		@Override
		public void run() {
			parent.recomputeAnalysisTab();
		}
	}

	@FXML
	private void btnComputeSupervisorOnClick(ActionEvent evt) {
		VROutputFiles dataFiles = parent.getVROutputFiles.get();
		// This step needs the objects log written by the inference step.
		if (dataFiles.getObjectsLogExists() == false) {
			return;
		}

		try {
			// If the model is not ready, this throws before any file is written. The error is
			// reported, and the tab is still recomputed below.
			assertModelReady(parent.getModel().context.vrEngine);
			AIVehicleDetectionModel.AIVehicleDetectionController_DrawGeoOptions options = parent.createOptionsFromUI();
			CrossingSupervisorAnalysis crossingSupervisorTraj = 
					AIVehicleDetectionController.createCrossingSupervisorAnalysis(dataFiles, options.supervisor.ID,
							parent.getVRModel(), options.supervisor.PixelSearchRadius);
			// The SVG movie is capped at options.SVGMovieMaxFrames frames and opened in the
			// external browser before the log and states files are written.
			File output1 = crossingSupervisorTraj.printSVGMovie(options.SVGMovieMaxFrames);
			super.getGCFileManager().fs.externalBrowser.show(output1);
			
			crossingSupervisorTraj.printLogFile();

			crossingSupervisorTraj.printStatesFile();

		} catch (Exception e) {
			parent.doHandleError(e, null);
		}
		// This runs whether or not the step failed, so the labels show what is actually on disk.
		parent.recomputeAnalysisTab();
	}
	
	@FXML
	private void btnComputeVehicleTrajectoriesOnClick(ActionEvent evt) {
		try {
			parent.getModel().computeVehicleTrajectories();
		} catch (Exception e) {
			parent.doHandleError(e, null);
		}
		parent.recomputeAnalysisTab();
	}

	@FXML
	private void btnComputeObjectClassesOnClick(ActionEvent evt) {
		VROutputFiles dataFiles = parent.getVROutputFiles.get();

		try {
			VREngineClassifier classifier = cbObjectClassifier.getValue();

			ReceiveVehicleClasses receiver = new ReceiveVehicleClasses(classifier);
			// Each trajectory file is passed to receiver.test. A failure there comes back as a
			// RuntimeException and is caught below. The classes file is stored only after every
			// file has been processed.
			dataFiles.getAllVehicleTrajectoryTXT(receiver);
			receiver.loaded.store(dataFiles.getObjectClassesFile());
		} catch (Exception e) {
			parent.doHandleError(e, null);
		}

		parent.recomputeAnalysisTab();
	}

	static class ReceiveVehicleClasses implements Predicate<File> {
		final VREngineClassifier_LoadedFromFile loaded = new VREngineClassifier_LoadedFromFile();
		final VREngineClassifier classifier;

		ReceiveVehicleClasses(VREngineClassifier classifier) {
			classifier.assignTo(loaded.TC);
			this.classifier = classifier;
		}

		@Override
		public boolean test(File f) {
			try {
				ObjectTrajectory traj = ConvertObjectTrajectoryToVehicle.toObjectTrajectory(f);
				// Each trajectory gets one class from the chosen classifier, keyed by the
				// trajectory ID.
				int TC = classifier.getObjectClass(traj);
				loaded.set(traj.ID, TC);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Returns true for every file it handles; a failing file throws instead of returning
			// false.
			return true;
		}
	}

	@FXML
	private void btnComputeVehicleCountsOnClick(ActionEvent evt) {
		VROutputFiles dataFiles = parent.getVROutputFiles.get();
		File rtdTxt = dataFiles.getRawTrafficTxtFile();
		if (rtdTxt == null) {
			return;
		}
		// File.mkdir creates only the last directory level and returns false when it already
		// exists; the result is not checked.
		rtdTxt.getParentFile().mkdir();

		try {
			assertModelReady(parent.getModel().context.vrEngine);
			// This step reads the classes file written by the object classes step, so that step
			// has to run first.
			VREngineClassifier objectClassifier = VREngineClassifier_LoadedFromFile
					.load(dataFiles.getObjectClassesFile());
			ConvertObjectTrajectoryToVehicle builder = new ConvertObjectTrajectoryToVehicle(dataFiles.getMP4Name());
			builder.init(parent.getModel().context.vrEngine, objectClassifier);
			dataFiles.getAllVehicleTrajectoryTXT(builder);
			builder.writeTo(rtdTxt);
		} catch (Exception e) {
			parent.doHandleError(e, null);
		}

		parent.recomputeAnalysisTab();
	}

	/**
	 * Throws a plain Exception so that each caller's catch sends it to doHandleError.
	 */
	protected static void assertModelReady(VREngine vrEngine) throws Exception {
		if (!vrEngine.getVRModel().ready()) {
			throw new Exception("Model not ready");
		}
	}

}
