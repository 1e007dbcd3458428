/*
 * Builds and shows a convert2mp4 script for AVI, MOV, H.264 or H.265 files instead of converting
 * directly. The list form of execute asks three questions (lossy compression, keep audio, output
 * frame rate) and stops if any returns null. It then loads the script package named by actionID,
 * pushes one command per recognised file, saves the script to its source file and opens it
 * modally. The no-argument and single-file forms both funnel into that list form.
 */
package solvedex.filemanager.videosetup;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.scripts.GCFMExecutable;
import solvedex.filemanager.scripts.GCFMScriptInterpreter;
import solvedex.filemanager.scripts.ScriptPackage;
import solvedex.filemanager.scripts.ScriptPackageLoader;
import solvedex.filemanager.scripts.convert2mp4;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import nortetec.ffmpeg.ConvertVideoFromEnum;

public class VideoConvertAVIToMP4Action extends VideoSetupController_AbstractAction{

	public VideoConvertAVIToMP4Action() {
		super("convert2mp4");
	}
	
	@Override
	public void execute() throws Exception {
		Supplier<List<File>> selectedFiles = this.getFilesInDirectoryFromSelectedFile(ConvertVideoFromEnum.avi,ConvertVideoFromEnum.mov,ConvertVideoFromEnum.h264,ConvertVideoFromEnum.h265);
		if(selectedFiles == null){return;}
		this.execute(selectedFiles.get());
	}
	
	public void execute(File aviOrmovFiles) throws Exception{
		List<File> selectedFiles = new ArrayList<>();
		selectedFiles.add(aviOrmovFiles);
		this.execute(selectedFiles);
	}
	
	public void execute(List<File> aviOrmovFiles) throws Exception{
		// A null answer from any prompt ends the action before directories or scripts are created.
		Boolean lossy = this.getGCFileManager().popup.promptBoolean("Compress File Size", new String[]{"Make files smaller with a reduction in quality?"},true,null); 
		if(lossy==null){return;}
		
		Boolean includeAudio = super.getGCFileManager().popup.promptBoolean("Retain audio", new String[]{"true = preserve any audio from source file","false = remove audio"}, false, null);
		if(includeAudio==null){return;}
		
		// The default of -1 keeps the input frame rate, as the prompt text says; the value is
		// narrowed with intValue for the script parameters.
		Long outputFramerate = super.getGCFileManager().popup.promptLong("Output frame rate", new String[]{"Set to -1 to leave the output frame rate the same as the input"}, -1L, new Long[]{0L,30L}, true, null);//set min to zero
		if(outputFramerate==null){return;}
		
		//file it on one camera
		String cameraID = "TFXX";
		
		GCFileManagerCurrentProject project = this.getCurrentProject();
		//Set output to .../convert2mp4/[camera]/[project_number]
		File outputDir = new File(new File(new File(this.getEngine().config.getVideoRootDir(),"convert2mp4"),cameraID),Long.toString(project.getID()));
		outputDir.mkdirs();
		
		// The same command string selects the script package and labels every pushed command and
		// the modal shown at the end.
		String scriptCommand = this.actionID;
		
		ScriptPackageLoader packageLoader = new ScriptPackageLoader(project.getKeyFiles().getScriptDir());
		ScriptPackage spkg = packageLoader.getPackageFromCommand(scriptCommand);
		spkg.packageDir().mkdirs();
		GCFMExecutable exe = new GCFMExecutable(spkg.main);

		//STEP 1: add all these files to the executable object
		for(File _avi_or_mov:aviOrmovFiles){
			ConvertVideoFromEnum convertFrom = getConvertFromEnum(_avi_or_mov.getName());
			// Files whose names end in no recognised extension are skipped silently.
			if(convertFrom==null){continue;}
			Map<String, Object> params = convert2mp4.getParams(_avi_or_mov, outputDir, convertFrom, lossy, includeAudio, outputFramerate.intValue());
			exe.pushCommand(scriptCommand, params);
		}
		
		
		// When no file was recognised nothing is saved or shown, though the output directory has
		// already been made.
		if(exe.commands.size()==0){return;}//nothing gets done so just exit
		exe.title= "Convert "+exe.commands.size()+" files into MP4";
		exe.comment = project.getProjectName();
		
		//output to SOURCE file
		exe.getSourceFile().getParentFile().mkdirs();
		// The script is saved to the executable's source file before showModal is called with the
		// command name.
		GCFMScriptInterpreter.saveV2( exe, exe.getSourceFile());

		//SHOW it!
		this.getGCFileManager().onShowScript.showModal(scriptCommand);
	}
	

	/**
	 * Look at the file's name and see if it matches a from enum
	 */
	private ConvertVideoFromEnum getConvertFromEnum(String name){
		// Matching compares the lowercased name's ending with each enum constant's name, so
		// "Clip.AVI" gives avi and "a.H265" gives h265; no dot is required before the suffix.
		if((name.toLowerCase()).endsWith(ConvertVideoFromEnum.avi.name())){
			return ConvertVideoFromEnum.avi;
		}
		if((name.toLowerCase()).endsWith(ConvertVideoFromEnum.mov.name())){
			return ConvertVideoFromEnum.mov;
		}
		if((name.toLowerCase()).endsWith(ConvertVideoFromEnum.h264.name())){
			return ConvertVideoFromEnum.h264;
		}
		if((name.toLowerCase()).endsWith(ConvertVideoFromEnum.h265.name())){
			return ConvertVideoFromEnum.h265;
		}
		
		return null;
	}
	
}
