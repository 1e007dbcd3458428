/*
 * Turns a directory of object tracks into movements. doExec copies the input path, working
 * directory and frame rate into a TrackMatchingInputs object and fixes the screen size at 640 by
 * 480. The static execute then builds a TrackMatching with the command's feedback, progress and
 * downloader, copies the inputs into its options and runs it.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.gcfreader.Downloader;
import solvedex.tupiai.trackmatching.TrackMatching;
import solvedex.tupiai.trackmatching.TrackMatchingInputs;

import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class trackmatching extends GCFMScriptedCommand {

	public trackmatching() {
		super.setDescription(true, false, "Convert tracks to movements");
	}
	
	
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.internal;
		
		result.addPath("input", "An input directory containing tracks");
		result.addPath("workingdir", "The full path to working directory").setOptional();
		
		result.addInt("fps", "Frames per second", 10);
		
		result.inlineParams.add("input", "workingdir"); 
		
	}

	
	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		TrackMatchingInputs inputs = new TrackMatchingInputs();
		
	
		inputs.paths.input = context.substituteString(params, "input");
		inputs.paths.workingDir = context.substituteString(params, "workingdir"); 
		
		// The default of 10 repeats the one declared in setTypicalParams, so change both together.
		inputs.framesPerSecond = context.substituteInt(params, "fps", 10);
		
		// Fixed screen dimensions that no parameter can override.
		inputs.screenDimensions.x = 640;
		inputs.screenDimensions.y = 480;

		execute(inputs, context.getCallback().getFeedback(), context.getCallback().getProgress(), context.newDownloader());
		
		return null;
	}
	
	public static void execute(TrackMatchingInputs inputs, Predicate<Object> feedback, DoublePredicate progress, Downloader downloader) throws Exception {
		TrackMatching matching = new TrackMatching(feedback, progress, downloader);
		// The options are filled from inputs before execute, which is the call that runs the
		// matching.
		matching.options.copyFrom(inputs);
		matching.execute();
	}

}
