/*
 * Crops, and optionally flips, MP4 videos with FFMPEG, one CropVideo run per input, and writes
 * each result under its own name into an output directory. Inputs come either from a single "mp4"
 * path or from an "mp4s" array. A single path also sets the default output directory to an
 * "output" folder beside it.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.gcfreader.NewFileBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nortetec.ffmpeg.CropVideo;
import nortetec.ffmpeg.FFMPEG;

@SuppressWarnings({"unused"})
public class cropvideo extends GCFMScriptedVideoCommand{
	
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.video;
		result.addInt("x", "Top left X pixel");
		result.addInt("y", "Top left Y pixel");
		result.addInt("height", "Height in pixels");
		result.addInt("width", "Width in pixels");
		result.addPath("mp4", "Path to an MP4 file to crop");
		result.addArray("mp4s", "List of MP4s");
		result.addBoolean("flipv", "Flip vertically", false);
		result.addBoolean("fliph", "Flip horizontally", false);
		result.addPath("outputdir", "Output directory");
	}
	
	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception{
		
		CropVideoParams p = new CropVideoParams(context.getEngine().getNewFileBuilder());
		
		p.topx = params.getInt("x");
		p.topy = params.getInt("y");
		p.height = params.getInt("height");
		p.width = params.getInt("width");
		p.flipv = params.getBoolean("flipv", false);
		p.fliph = params.getBoolean("fliph", false);
		
		// "mp4" takes precedence over "mp4s"; if neither is given, the input list stays empty and
		// nothing is cropped.
		String mp4 = params.getString("mp4");
		if(mp4 != null){
			p.setMP4(params.getString("mp4"));
		}
		else{
			JSONArrayFacade mp4s =  params.getArray("mp4s");
			if(mp4s != null){
				List<String> m = new ArrayList<>();
				for(int i=0; i<mp4s.size(); i++){
					m.add(mp4s.getString(i));
				}
				p.setMP4s(m);
			}
		}
		
		String outputDir = params.getString("outputdir");
		// An explicit outputdir overrides the default set by setMP4. With "mp4s" and no outputdir,
		// outputDir stays null when mp4_output runs.
		if(outputDir != null){
			p.outputDir = context.getEngine().getNewFileBuilder().newFile(outputDir);
		}
		
		FFMPEG FFMPEG = super.getFFMPEG(context);
		
		for(File mp4_input : p.mp4_inputs){
		
			// Feedback returning false stops before the next file; files already cropped remain.
			boolean cont = context.getCallback().getFeedback().test(mp4_input);
			if(!cont) return null;

			CropVideo cv = new CropVideo();
			cv.setFeedback(new CropVideoOpCallback(context, mp4_input));
			cv.init(FFMPEG);
			// The order is width, height, then the top-left x and y.
			cv.setParams(p.width, p.height, p.topx, p.topy);
			cv.setFlipParams(p.fliph, p.flipv);
			cv.exec(mp4_input, p.mp4_output(mp4_input));
		}

		return null;
	}
	
	
	static class CropVideoOpCallback extends GCFMScriptedVideoCommand.FFMPEGCallback{
		CropVideoOpCallback(GCFMScriptedCommandContext context,File mp4_input) {
			super(mp4_input, context.getCallback().getFeedback(), 10);
		};	
	}
	
	static class CropVideoParams{
		int topx, topy, height, width;
		boolean flipv = false;
		boolean fliph = false;
		List<File> mp4_inputs = new ArrayList<>();
		File outputDir;
		NewFileBuilder fileBuilder;
		
		CropVideoParams(NewFileBuilder nfb){
			fileBuilder = nfb;
		}
		
		/**
		 * The output keeps the input's file name, so the output directory must differ from the
		 * input's to avoid writing onto the source.
		 */
		File mp4_output(File mp4_input){
			return fileBuilder.newFile(outputDir, mp4_input.getName());
		}

		public void setMP4s(List<String> m) throws Exception {
			for(String value : m){
				File f = fileBuilder.newFile(value);			
				mp4_inputs.add(f);
			}
		}

		private void setMP4(String value) throws Exception {
			File f = fileBuilder.newFile(value);
			// Every single-file call resets the output directory to <parent>/output.
			outputDir = fileBuilder.newFile(f.getParentFile(), "output");
			mp4_inputs.add(f);
		}
	}
}
