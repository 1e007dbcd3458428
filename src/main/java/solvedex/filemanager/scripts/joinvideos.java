/*
 * Joins several video files into one output MP4 through the FFMPEG-based JoinVideos operation. The
 * input list is built from an optional array of paths followed by every entry of an optional input
 * directory, and the output File is returned. getParams builds the parameter map for running with
 * a directory and an output file, and the static exec runs the join without a scripted context.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.gcfreader.NewFileBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

import nortetec.ffmpeg.FFMPEG;
import nortetec.ffmpeg.JoinVideos;

public class joinvideos extends GCFMScriptedVideoCommand {

	public joinvideos() {
		setDescription(
			true, //visible
			true, //advanced
			"Join videos"
		);
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.video;
		result.addPath("output", "Output MP4 file name");
		result.addArray("inputs", "Input files")
			.setOptional();
		result.addPath("inputdir", "Input files")
			.setOptional();
		result.inlineParams
			.add("inputdir")
			.add("output");
	}

	/**
	 *
	 * @param videoFileDir
	 * @return map of parameters so you can execute this command directly IOW
	 *         no building a set of params
	 */
	public static Map<String, Object> getParams(File videoFileDir, File outputMP4) {
		// The keys match the names declared in setTypicalParams, and both values are absolute
		// paths.
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("inputdir", videoFileDir.getAbsolutePath());
		result.put("output", outputMP4.getAbsolutePath());
		return result;
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		NewFileBuilder nfb = context.getEngine().getNewFileBuilder();

		File outputMP4 = nfb.newFile(params.getString("output"));

		// Order matters for joining: explicit inputs come first, in the given order, followed by
		// directory entries in listFiles order, which is not guaranteed to be sorted.
		List<File> inputMP4s = new ArrayList<File>();
		{
			JSONArrayFacade inputs = params.getArray("inputs");
			if(inputs != null) {
				for(int i = 0; i < inputs.size(); i++) {
					inputMP4s.add(nfb.newFile(inputs.getString(i)));
				}
			}
		}
		{
			String inputDirStr = params.getString("inputdir");
			if(inputDirStr != null) {
				File inputDir = nfb.newFile(inputDirStr);
				// A missing input directory is ignored silently, leaving only the explicit inputs.
				if(inputDir.exists() && inputDir.isDirectory()) {
					// Every entry is added with no extension or type filter, including
					// subdirectories.
					for(File f : inputDir.listFiles()) {
						inputMP4s.add(f);
					}
				}
			}
		}

		FFMPEG FFMPEG = getFFMPEG(context);
		exec(FFMPEG, inputMP4s, outputMP4, context.getCallback().getProgress(), context.getCallback().getFeedback());

		return outputMP4;
	}

	public static void exec(FFMPEG ffmpeg, List<File> inputMP4s, File outputMP4, DoublePredicate progress, Predicate<Object> feedback)
		throws Exception {
		JoinVideos op = new JoinVideos();
		// The operation is initialised with ffmpeg and given the feedback before exec, so messages
		// produced during the join reach the caller.
		op.init(ffmpeg);
		op.setFeedback(feedback);
		op.exec(inputMP4s, outputMP4);
	}

}
