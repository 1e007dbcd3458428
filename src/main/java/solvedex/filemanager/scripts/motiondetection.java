/*
 * Scripted video command that runs a motion detection analysis over an MP4 file and writes a
 * frames-only CSV. The public doExec resolves the input and output paths. It fills a
 * MotionDetectionAnalysisInputs from the parameters, falling back to that class's field defaults.
 * The private overload then copies those values into a MotionDetectionAnalysis, together with the
 * callback's progress and feedback hooks, and runs it.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.gcfreader.NewFileBuilder;
import solvedex.tupiai.opencv.pipeline.MotionDetectionAnalysis;

import java.io.File;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class motiondetection extends GCFMScriptedCommand {
    
    public motiondetection() {
        super.setDescription(true, false, "Create motion detection CSV file to indicate which frames have motion and which ones can be skipped");
    }
    
    public void setTypicalParams(TypicalParams result) {
        result.group = CommandGroup.video;
        result.addPath("input", "An mp4 input file path");
        result.addPath("output", "The output CSV file");
        // A fresh inputs object is built only to read its field initialisers, so the advertised
        // defaults match the fallbacks used in doExec.
        MotionDetectionAnalysisInputs inputs = new MotionDetectionAnalysisInputs();
        result.addInt("history", "Frame history to use", inputs.history);
        result.addDouble("varthreshold", "Threshold variable", inputs.varThreshold);
        result.addBoolean("detectshadows", "Detect shadows", inputs.detectShadows);
        result.addInt("skipframes", "Skip frames", inputs.skipFrames);
        result.inlineParams.add("input", "output", "history", "varthreshold", "detectshadows");
    }
        
    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
        String input = context.substituteString(params, "input");
        String output = context.substituteString(params, "output");
        NewFileBuilder builder = context.getEngine().getNewFileBuilder();
        MotionDetectionAnalysisInputs inputs = new MotionDetectionAnalysisInputs();
        inputs.inputMP4 = builder.newFile(input);
        if (output != null) {
            inputs.outputCSV = builder.newFile(output);
        } else {
            // With no output given, the CSV goes beside the input with ".csv" appended to the full
            // name, e.g. clip.mp4 becomes clip.mp4.csv.
            inputs.outputCSV = builder.newFile(inputs.inputMP4.getParentFile(), inputs.inputMP4.getName() + ".csv");
        }
        // mkdir creates a single directory level and its result is ignored, so a deeper missing
        // path is not created here.
        inputs.outputCSV.getParentFile().mkdir();
        inputs.history = params.getInt("history", inputs.history);
        inputs.varThreshold = params.getDouble("varthreshold", inputs.varThreshold);
        inputs.detectShadows = params.getBoolean("detectshadows", inputs.detectShadows);
        inputs.skipFrames = params.getInt("skipframes", inputs.skipFrames);
        doExec(inputs, context.getCallback().getProgress(), context.getCallback().getFeedback());
        return null;
    }
    
    private void doExec(MotionDetectionAnalysisInputs inputs, DoublePredicate progress, Predicate<Object> feedback) {
        MotionDetectionAnalysis analysis = new MotionDetectionAnalysis();
        analysis.progress = progress;
        analysis.feedback = feedback;
        analysis.inputMP4 = inputs.inputMP4;
        analysis.outputCSV = inputs.outputCSV;
        analysis.format = MotionDetectionAnalysis.BlobDetectionAnalysisOutputCSVFormat.framesonly;
        analysis.config.skipFrames = inputs.skipFrames;
        // skipFrames is assigned directly on the config, while history, threshold and shadow
        // detection are passed through init.
        analysis.config.init(inputs.history, inputs.varThreshold, inputs.detectShadows);    
        analysis.run();
    }
    
    /**
     * Holds the defaults shown in setTypicalParams (history 500, threshold 50, shadows on, skip 1)
     * plus the resolved file paths.
     */
    public static class MotionDetectionAnalysisInputs {
        int history = 500;
        double varThreshold = 50d;
        boolean detectShadows = true;
        int skipFrames = 1;
        File inputMP4;
        File outputCSV;
    }

}
