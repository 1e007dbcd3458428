/*
 * Cuts a number of hours from a project's bound traffic data file, starting at a given point, and
 * shifts its dates by a number of days. When a result is produced, it replaces the input file in
 * the current project, flags the files for reload and clears the cached reports for that file
 * name.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.TrimBoundaryFactory;
import solvedex.gcfreader.reports.GCFReaderApplicationReportsCache;
import solvedex.traffic.formats.RawTrafficData;

import java.io.File;
import java.util.ArrayList;

public class cutandshift extends GCFMScriptedCommand{

	public cutandshift(){
		super.setDescription(false, true, null);
	}
	
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.singlegcfoperator;
		result.add("filename");
		result.add("start");
		result.addInt("hourstocut", "Hours to cut");
		result.addInt("daystoshift", "Days to shift");
	}
	
	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception{
		TrimBoundaryFactory.CutAndShiftInfo instruction = new TrimBoundaryFactory.CutAndShiftInfo(params.getString("filename"));
		instruction.cutstart = TrimBoundaryFactory.createStart(params.getString("start"));
		instruction.cuthours = params.getInt("hourstocut");
		instruction.setShiftDays(params.getInt("daystoshift"));
		
		ArrayList<String> filesToClear = new ArrayList<>();
		
		GCFileOperationsManager opMan = context.getCurrentProject().getFileOperationsMan();

		File inputFile = context.getBoundFile(instruction.fileName);
		RawTrafficData outputFile = opMan.cutAndShiftDays(inputFile,	instruction);
		// A null result leaves the project unchanged: no replacement, no reload and no cache
		// clearing.
		if(outputFile != null){
			// Records the operation, the current time and the user's first name in the file
			// header's change list.
			outputFile.header.F.FX.addChange(System.currentTimeMillis(), "cutandshift", context.getUser().firstName, null);
			context.getCurrentProject().replaceFile(inputFile, outputFile, false);
			context.setFlag_ReloadFiles();	
			// Only the replaced file's cached reports are queued for clearing.
			filesToClear.add(instruction.fileName);
		}

		int totalClearedFiles = 0;
		GCFReaderApplicationReportsCache c = context.getCurrentProject().newCache();
		for(String fName : filesToClear){
			int deletedFiles = c.clearFile(fName);
			// The running total is kept but not returned; the command always returns null.
			totalClearedFiles += deletedFiles;
		}
	
		return null;
	}	
}
