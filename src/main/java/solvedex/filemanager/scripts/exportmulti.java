/*
 * Exports every file of the current project that an optional filter accepts into one output file
 * of a chosen format. doExec resolves the parameters and creates an exporter that writes into the
 * output's parent directory, using the project's timeframes and the UI progress and feedback
 * callbacks. It runs the export, renames the produced file to the requested path and returns that
 * path.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.GCFileManagerExportController;
import solvedex.gcfreader.GCFReaderExporter;

import java.io.File;
import java.util.function.Predicate;

public class exportmulti extends GCFMScriptedCommand 
{
	public exportmulti()
	{
		super.setDescription(true, true, "Export all files in the project to a supported file format");
	}
	
	public void setTypicalParams(TypicalParams objectParams)
	{
		objectParams.addPath("output","Output file"); 
		objectParams.add("key","Format key"); 
		objectParams.add("formatparam","Format parameter").setOptional(); 
		objectParams.add("filtertype","Selection filter type").setOptional(); 
		objectParams.add("filterid","Selection filter ID").setOptional();  
	}

	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params)
			throws Exception
    {
		String output = context.substituteString(params, "output");
		String exportKey =  context.substituteString(params,"key");
		String userParam =  context.substituteString(params,"formatparam"); 
		String filterTypeID = context.substituteString(params,"filtertype");
		String filterValue = context.substituteString(params,"filterid");
    	  
    	long projectID = context.getCurrentProject().getID();
    	
    	File outputFile = new File(output);
    	
		GCFileManagerCurrentProject p = context.getCurrentProject();
    	// Timeframes are passed only when a current project exists; otherwise null is given.
    	GCFReaderExporter exporter = context.getEngine().newExporter(
    			projectID, 
    			exportKey,
    			userParam,
    			(p!=null)?p.getPs().timeframes().getTimeframes():null,
    			outputFile.getParentFile(),
    			context.uiService.getCommandCallback().getProgress(), 
				context.uiService.getCommandCallback().getFeedback(),
				null);
    	exporter.setExternalConnections(null, context.newPDFOperator());
    	// The filter type and ID are optional, so either may be null when the filter is built.
    	Predicate<RawTrafficDataPlusFilenameAndTags> filter = GCFileManagerExportController.getMultiFileExportFilter(filterTypeID, filterValue);
    	File result =  exporter.exportAllFilesInProject(filter,null);
		// The returned value is the requested output path, not the exporter's own result file.
		result.renameTo(outputFile);
    	return outputFile;  
    }
}
