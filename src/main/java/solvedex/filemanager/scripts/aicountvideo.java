/*
 * Script command that runs neural-network object detection over a video file and logs the detected
 * objects to a text file. The command's doExec resolves the paths and the model folder. The
 * file-based doExec then wires up a CurrentAnalysis, which shares the capture, frame-to-time
 * converter, printer and callback among its consumers. ProcessFrameThreadNN reads the frames: each
 * detection feeds the progress consumer, which can stop processing, and each frame's object list
 * gets times and is printed. OpenCV's native libraries are loaded when the class is initialized.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.gcf.export.OutputFileInUseException;
import solvedex.gcfreader.NewFileBuilder;
import solvedex.tupiai.opencv.AIVideoAnalysisContext;
import solvedex.tupiai.opencv.ConvertFrameToTime;
import solvedex.tupiai.opencv.DetectedObjectPrinter;
import solvedex.tupiai.opencv.ProcessFrameThread;
import solvedex.tupiai.opencv.ProcessFrameThreadNN;
import solvedex.tupiai.opencv.ProcessFrameTimeKeeper;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysisList;
import solvedex.tupiai.vrmodel.VideoPhysicalDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.function.Consumer;

import org.opencv.core.Core;
import org.opencv.videoio.VideoCapture;

public class aicountvideo extends GCFMScriptedCommand {
	public aicountvideo(){
		super.setDescription(true, false,"AI Count Video");
	}
	@Override
	public void setTypicalParams(GCFMScriptedCommand.TypicalParams result) {
		result.group = GCFMScriptedCommand.CommandGroup.video;
		result.addPath("input", "An mp4 input file path");
		result.addPath("output", "The output file path, which could be a text file or directory");
		result.add("model", "E.g. 'yolov3', yolov5").setOptional("yolov3");
		result.inlineParams.add("input", "output","model");
	}
	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		NewFileBuilder builder = context.getEngine().getNewFileBuilder();
		String input = context.substituteString(params, "input");
		String output = context.substituteString(params, "output");
		String model = context.substituteString(params, "model");
		// A null model falls back to yolov3, the same as the optional default, and the model name
		// must map to an existing folder.
		if(model == null){
			model = "yolov3";
		}
		File nnFolder = context.getEngine().config.getAIConfig().getModel(model);
		if(!nnFolder.exists()){
			super.throwCommandCannotBeCompletedException("Unknown model parameter: " + model);
		}
		File inputFile = builder.newFile(input);
		File logFile = builder.newFile(output);
		// Only the output's immediate parent folder is created; when the output names an existing
		// directory, the log becomes the input file name plus .txt inside it.
		logFile.getParentFile().mkdir();
		if(logFile.isDirectory()){
			logFile = new File(logFile, inputFile.getName()+".txt");
		}
		// Progress is set back to 0.0 in the finally, whether the analysis ends normally, is
		// stopped or throws.
		try {
			doExec(inputFile, logFile, nnFolder, context.getCallback());
		}finally{
			context.getCallback().getProgress().test(0.0);
		}
		return null;
	}
	// runs the video analysis and writes the detected objects to the log file
	public void doExec(File inputFile, File logFile, File nnFolder, GCFMExecutable.CommandCallback callback) throws Exception{
		if(!inputFile.exists()){
			throw new FileNotFoundException(inputFile.getAbsolutePath());
		}
		// A non-empty log file that already exists is refused, so earlier results are not
		// overwritten; an empty one is reused.
		if( logFile.exists() && logFile.length()>0){
			throw new OutputFileInUseException(logFile);
		}
		CurrentAnalysis currentAnalysis = new CurrentAnalysis();
		currentAnalysis.callback = callback;
		currentAnalysis.nnContext.setNNinputs(nnFolder);
		currentAnalysis.video = inputFile;
		currentAnalysis.onDetectObject2 = new DetectedObjectPlusAnalysisConsumer(currentAnalysis);
		currentAnalysis.receiveFrameObjects = new ReceiveFrameObjectsAndSendToLogger(currentAnalysis);
		currentAnalysis.logFilePrinter = new DetectedObjectPrinter(logFile);
		VideoPhysicalDetails details = new VideoPhysicalDetails(640,480);
		ConvertFrameToTime convertFrameToTime = new ConvertFrameToTime(details); // or from file name
		convertFrameToTime.setFromName(currentAnalysis.video);
		currentAnalysis.convertFrameToTime = convertFrameToTime;
		currentAnalysis.capture = new VideoCapture();
		currentAnalysis.capture.open(currentAnalysis.video.getAbsolutePath());
		// When the video cannot be opened, nothing is processed and an exception is thrown.
		if(currentAnalysis.capture.isOpened()){
			currentAnalysis.onComplete = new CallbackStopwatch(currentAnalysis);
			currentAnalysis.processFrames = new ProcessFrameThreadNN(currentAnalysis.capture,
					currentAnalysis.nnContext.getNNinputs(), // NN capability
					currentAnalysis.onDetectObject2,
					null,
					currentAnalysis.receiveFrameObjects, // will add the time and send the object to the logFile
					callback.getErrorConsumer(),
					currentAnalysis.onComplete);
			// totalFrames must be set before run so the progress consumer can compute a fraction;
			// run is called directly here rather than handed to another thread.
			currentAnalysis.onDetectObject2.totalFrames = currentAnalysis.processFrames.getTotalFrames();
			currentAnalysis.processFrames.run();
		}else{
			throw new Exception("Cannot open capture device");
		}
	}
	/**
	 * Shared state for one analysis, filled in by doExec before processing starts; the consumers
	 * read it through their parent field.
	 */
	static class CurrentAnalysis{
		private GCFMExecutable.CommandCallback callback;
		public Consumer<DetectedObjectPlusAnalysisList> receiveFrameObjects;
		public VideoCapture capture;
		public ConvertFrameToTime convertFrameToTime;
		File video;
		DetectedObjectPrinter logFilePrinter;
		ProcessFrameThread processFrames;
		DetectedObjectPlusAnalysisConsumer onDetectObject2;
		final AIVideoAnalysisContext nnContext = new AIVideoAnalysisContext();
		CallbackStopwatch onComplete;
	}
	// adds the time to each detected object and logs the shown ones
	static class ReceiveFrameObjectsAndSendToLogger implements Consumer<DetectedObjectPlusAnalysisList> {
		final CurrentAnalysis parent;
		public ReceiveFrameObjectsAndSendToLogger(CurrentAnalysis analysis){
			parent = analysis;
		}

		@Override
		public void accept(DetectedObjectPlusAnalysisList list) {
			for(DetectedObjectPlusAnalysis obj:list){
				// The time is set on every object, shown or not, but only objects whose source is
				// marked show reach the log printer.
				obj.setTime(parent.convertFrameToTime.applyAsLong(obj.getFrameID()));
				if(obj.source.show){
					parent.logFilePrinter.accept(obj.source);

				}
			}
		}
	}
	// passes the frame timing on to the callback feedback
	static class CallbackStopwatch implements Consumer<ProcessFrameTimeKeeper> {
		final CurrentAnalysis parent;
		public CallbackStopwatch(CurrentAnalysis analysis){
			parent = analysis;
		}
		@Override
		public void accept(ProcessFrameTimeKeeper t) {
			// Each timing record is passed unchanged to the feedback callback.
			parent.callback.getFeedback().test(t);
		}
	}

	// reports progress at most every five seconds and stops if asked to
	static class DetectedObjectPlusAnalysisConsumer implements Consumer<DetectedObjectPlusAnalysis> {
		final CurrentAnalysis parent;
		long lastTest = 0;
		double totalFrames;
		DetectedObjectPlusAnalysisConsumer(CurrentAnalysis analysis){
			parent = analysis;
		}
		@Override
		public void accept(DetectedObjectPlusAnalysis t) {
			// 0.5 is reported when the total frame count is zero or unknown; otherwise the
			// fraction is current frame over total, so frame 300 of 1200 gives 0.25.
			double fractionComplete = 0.5;
			if(totalFrames>0){
				fractionComplete = parent.processFrames.getCurrentFrame()/totalFrames;
			}
			long timeSinceLastTest = System.currentTimeMillis() - lastTest;
			// Progress is reported at most once per 5000 ms; lastTest starts at 0, so the first
			// detection always reports.
			if(timeSinceLastTest>5000){
				lastTest = System.currentTimeMillis();
				boolean shouldContinue = parent.callback.getProgress().test(fractionComplete);
				// A false answer from the progress callback tells the frame processor to stop.
				if(!shouldContinue){
					// to stop we use 'stopnow'
					parent.processFrames.stopNow();
				}
			}
		}
	}
	private static boolean isLoaded = false;
	public static void loadLibraries(){
		// The flag makes every call after the first return at once; the static block below makes
		// the first call when the class is initialized.
		if(isLoaded){
			return;
		}
		nu.pattern.OpenCV.loadLocally();
		isLoaded = true;
	}
	static{
		loadLibraries();
	}
}
