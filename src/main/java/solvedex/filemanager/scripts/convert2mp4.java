/*
 * Converts video files of one chosen source format into MP4 files using an FFMPEG-backed
 * converter. doExec first reads the format key. It then gathers input files from either a single
 * path or an explicit array, and reads the lossiness, width, frame rate and audio settings. After
 * creating the output directory, it calls convertFile for each input in list order. Each result is
 * handed to the context feedback predicate, and a false answer stops the remaining conversions.
 * getParams builds a parameter map with the same keys, for callers that run the command from code.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import nortetec.ffmpeg.ConvertAVIToMP4;
import nortetec.ffmpeg.ConvertVideoFromEnum;
import nortetec.ffmpeg.FFMPEG;

public class convert2mp4 extends GCFMScriptedVideoCommand {

	public convert2mp4(){
		super.setDescription(true, false, "Converts a video from one format into MP4");
	}
	
	/**
	 * Both "input" and "inputs" are optional. getInputs uses "input" whenever it is set and falls
	 * back to "inputs" otherwise.
	 */
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.video;
		result.addPath(		"input", 		"File or directory name").setOptional();
		result.addBoolean(	"inputusesubdirs", 		"Use subdirectories if 'input' is a directory name").setOptional(false);
		result.addArray("inputs", "Array of file names").setOptional();

		result.addEnum(ParamName_from, "Type of video format being input", ConvertVideoFromEnum.values());

		result.addInt(		"width", 		"Width in pixels").setOptional();
		// Although declared as a boolean, doExec reads this value as a string, so
		// LossinessParam.create also accepts a plain integer such as "23".
		result.addBoolean(	"lossy", 		"Whether to make the output less precise which cuts down size and speeds up conversion. (This may also be set to a valid FFMPEG CRF value of between 0 (best) and 51 (worst))", false);
		result.addPath("outputdir", "Output directory").setOptional(false);
		// The default of -1 is passed through unchanged. Only the h264 branch of convertFile
		// forwards this value to the converter.
		result.addInt( "outputfps", "Output frame rate. If not set, use the frame rate of the input file").setOptional(-1);
		result.inlineParams.add("input").add("outputdir").add(ParamName_from).add("lossy").add("outputfps");
	}
	
	/**
	 * This key is shared by setTypicalParams, getParams and doExec, so all three must agree on it.
	 */
	static final String ParamName_from = "formatkey";
	
	

	/**
	 * The "audio" key written here is not declared in setTypicalParams, but doExec reads it with a
	 * default of true. Null lossy or frame-rate arguments leave their keys out, so the command
	 * falls back to its defaults.
	 */
	public static Map<String,Object> getParams(File videoFile, File outputDir, ConvertVideoFromEnum format, Boolean lossy, boolean includeAudio, Integer outputFramerate){
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("input", videoFile.getAbsolutePath());
		result.put("inputusesubdirs", "false");
		result.put("outputdir", outputDir.getAbsolutePath());
		result.put(ParamName_from, format.getId());
		result.put("audio", includeAudio);
		if (lossy != null){
			result.put("lossy", lossy);
		}
		if(outputFramerate != null) {
			result.put("outputfps", outputFramerate);
		}
		return result;
	}
	
	/**
	 * With "input" set, the matching files are those ending in a dot plus the format's lowercase
	 * extension, searched recursively only when inputusesubdirs is true. An empty match throws.
	 * Names taken from "inputs" become File objects without any existence check.
	 */
	protected static List<File> getInputs(GCFMScriptedCommandContext context, JSONObjectFacade params, ConvertVideoFromEnum from) throws Exception {
		String input = context.substituteString(params, "input");
		boolean inputUseSubdirectories = context.substituteBoolean(params, "inputusesubdirs", false);

		ArrayList<File> inFiles = new ArrayList<File>();		
		if (input!=null){
			Set<File> f = exportsingle.getFilesFromInputString(input, "." + from.getExtLwrcase(), inputUseSubdirectories, context);
			if (f.size()==0){
				throwException("Input not found: " + input);
			}
			inFiles.addAll(f);
		}else{
			List<String> inputs = context.substituteArray(params, "inputs");
			for(String i : inputs){
				File f = context.getEngine().getNewFileBuilder().newFile(i);
				inFiles.add(f);
			}
		}
		return inFiles;
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		
		// Enum.valueOf throws IllegalArgumentException when the substituted text is not exactly a
		// constant name.
		ConvertVideoFromEnum from = ConvertVideoFromEnum.valueOf(context.substituteString(params, ParamName_from));

		List<File> inFiles = getInputs(context, params, from);
		// Unlike the other values, this one is read straight from params without context
		// substitution.
		int outputFPS = params.getInt( "outputfps", -1);
		// LossinessParam.create returns null for any text that is neither true, false nor an
		// integer.
		LossinessParam lossiness = LossinessParam.create(context.substituteString(params, "lossy", "false"));
		
		int scaleToWidthPx = context.substituteInt(params, "width", -1);
		
		File outputdir = context.getEngine().getNewFileBuilder().newFile(context.substituteString(params, "outputdir"));
		// mkdir creates only the last path element and leaves an existing directory as it is.
		outputdir.mkdir();



		boolean includeAudio = context.substituteBoolean(params, "audio", true);
		FFMPEG FFMPEG = getFFMPEG(context);
		
		for(File infile : inFiles) {
			// All files share one FFMPEG instance, but convertFile builds a fresh converter for
			// each file.
			File mp4 = convertFile(context.getCallback().getFeedback(),FFMPEG, infile, outputdir, from, lossiness, scaleToWidthPx, includeAudio, outputFPS);
			// The feedback predicate receives each produced file, which may be null. A false
			// return ends the loop early, and the command returns null either way.
			boolean cont = context.getCallback().getFeedback().test(mp4);
			if (!cont)
				return null;
		}
		return null;
	}
	
	/**
	 * The switch chooses the exec method for the source format, then the overload by lossiness:
	 * integer when hasIntParam holds, boolean otherwise. A format with no case leaves the result
	 * null.
	 */
	public static File convertFile(Predicate<Object> feedback, FFMPEG FFMPEG, File infile, File outputdir, ConvertVideoFromEnum from, LossinessParam lossiness, int scaleToWidthPx, boolean includeAudio, int outputFPS) throws Exception {
		ConvertAVIToMP4 converter = new ConvertAVIToMP4();
		converter.init(FFMPEG);
		converter.setFeedback(new Convert2MP4OpCallback(feedback, infile));
		
		File mp4Result = null;
		
		switch (from) {
		case avi:
			// For example, "23" gives intValue 23 and the integer overload. "true" keeps intValue
			// at -1 and takes the boolean overload with true.
			if (lossiness.hasIntParam()){
				mp4Result = converter.execAVI(infile, outputdir, lossiness.getInt(), scaleToWidthPx, includeAudio);
			}else{
				mp4Result = converter.execAVI(infile, outputdir, lossiness.getBoolean(), scaleToWidthPx, includeAudio);
			}
			break;
		case mov:
			if (lossiness.hasIntParam()){
				mp4Result = converter.execMOV(infile, outputdir, lossiness.getInt(), scaleToWidthPx, includeAudio);
			}else{
				mp4Result = converter.execMOV(infile, outputdir, lossiness.getBoolean(), scaleToWidthPx, includeAudio);
			}
			break;
		case h264:
		{
			if (lossiness.hasIntParam()){
				mp4Result = converter.execH264(infile, outputdir, lossiness.getInt(), scaleToWidthPx, includeAudio, outputFPS);
			}else{
				mp4Result = converter.execH264(infile, outputdir, lossiness.getBoolean(), scaleToWidthPx, includeAudio, outputFPS);
			}
		}
			break;
		case h265:
			if (lossiness.hasIntParam()){
				mp4Result = converter.execH265(infile, outputdir, lossiness.getInt(), scaleToWidthPx, includeAudio);
			}else{
				mp4Result = converter.execH265(infile, outputdir, lossiness.getBoolean(), scaleToWidthPx, includeAudio);
			}
			break;
		case mp4:
			if (lossiness.hasIntParam()){
				mp4Result = converter.execMP4(infile, outputdir, lossiness.getInt(), scaleToWidthPx, includeAudio);
			}else{
				mp4Result = converter.execMP4(infile, outputdir, lossiness.getBoolean(), scaleToWidthPx, includeAudio);
			}
			break;
		default:
			break;
		}
		return mp4Result;
	}

	/**
	 * Holds either a boolean or an integer, with intValue -1 marking that no integer was given.
	 */
	public static class LossinessParam{
		private int intValue = -1;
		private boolean boolValue = false;
		
		/**
		 * Matching of true and false ignores case. The text "-5" parses to -5, which fails
		 * hasIntParam, so it acts like false because boolValue stays false.
		 */
		static LossinessParam create(String str){
			if (str==null)
				return null;
			
			if (str.equalsIgnoreCase("true"))
				return new LossinessParam(true);
			
			if (str.equalsIgnoreCase("false"))
				return new LossinessParam(false);
			
			try{
				return new LossinessParam(Integer.parseInt(str));
			}catch(Exception e){//ignore
			}
			
			return null;
		}
		
		LossinessParam(boolean v){
			this.boolValue = v;
		}
		public LossinessParam(int value) {
			this.intValue = value;
		}

		/**
		 * Zero counts as an integer value. Only negative numbers fall back to the boolean.
		 */
		boolean hasIntParam(){
			return intValue > -1;
		}
		public int getInt(){
			return intValue;
		}
		public boolean getBoolean() {
			return boolValue;
		}
		
	}

	public static class Convert2MP4OpCallback extends FFMPEGCallback{
	
		/**
		 * Ties the progress callback to the input file and the caller's feedback predicate.
		 */
		Convert2MP4OpCallback(Predicate<Object> ctx, File infile){
			super(infile, ctx, 15);	
		}
	
		@Override
		public boolean receiveString(String str) {
			return super.printToConsoleImmediately(str);
		}
	}
}
