/*
 * Extracts the frames of an mp4 into png images in an output directory using ffmpeg, with an
 * optional fixed frame rate and crop. doExec resolves both paths through the engine's file builder
 * and creates the output directory. It then packs the crop values into an FFMPEG.CropArea and
 * delegates to VideoCreateGeoPhotoSequence.executeMP4, returning its result.
 * SplitIntoFramesCallback passes ffmpeg output lines to the inherited handler, which was given the
 * context's feedback callback.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.videosetup.VideoCreateGeoPhotoSequence;

import java.io.File;

import nortetec.ffmpeg.FFMPEG;

public class splitintoframes extends GCFMScriptedVideoCommand {

	public splitintoframes(){
		super.setDescription(true, false, "Converts all frames in a video into images");
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
		result.addPath("input", "An mp4 file path").setOptional(false);
		result.addPath("outputdir", "Output directory").setOptional(false);
		result.addInt("fps", "Frames per second. Set to zero to use the incoming framerate").setOptional(0);
		result.addInt("crop_x", "Crop X coordinate").setOptional(0);
		result.addInt("crop_y", "Crop Y coordinate").setOptional(0);
		result.addInt("crop_w", "Crop width").setOptional(0);
		result.addInt("crop_h", "Crop height").setOptional(0);
		// Inline values fill input, outputdir, fps and the four crop values in this order.
		result.inlineParams.add("input", "outputdir", "fps", "crop_x", "crop_y", "crop_w", "crop_h");
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		final String input = context.substituteString(params, "input");
		final File selectedFile = context.getEngine().getNewFileBuilder().newFile(input);
		
		final String outputdir = context.substituteString(params, "outputdir");
		final File outputDir = context.getEngine().getNewFileBuilder().newFile(outputdir);
		// mkdir creates only the last path element and its result is not checked, so an existing
		// directory is simply reused.
		outputDir.mkdir();
		
		final String OUTPUT_EXT = "png";
		final int FPS = params.getInt("fps", 0);
		// The crop offsets go to the constructor and the size goes to the fields; all four default
		// to 0.
		FFMPEG.CropArea cropArea = new FFMPEG.CropArea(params.getInt("crop_x", 0), params.getInt("crop_y", 0));
		cropArea.widthPx = params.getInt("crop_w", 0);
		cropArea.heightPx = params.getInt("crop_h", 0);
		
		SplitIntoFramesCallback callback = new SplitIntoFramesCallback(context, selectedFile);
		
		return VideoCreateGeoPhotoSequence.executeMP4(context.uiService.getFS().getFFMPEG(), selectedFile, outputDir, null, FPS, cropArea, OUTPUT_EXT, callback);
	}

	
	static class SplitIntoFramesCallback extends GCFMScriptedVideoCommand.FFMPEGCallback {
		
		SplitIntoFramesCallback(GCFMScriptedCommandContext context, File mp4_input) {
			// The input file, the context's feedback predicate and the value 10 go unchanged to
			// the parent constructor.
			super(mp4_input, context.getCallback().getFeedback(), 10);
			}

		@Override
		public boolean receiveString(String line) {
			return super.receiveString(line);
			}
		
		}
	
	
}
