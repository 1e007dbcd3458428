/*
 * Sets up a project by downloading a validation script for one project ID, compiling it for
 * headless use and running it against a newly created project. getUserInputs gathers subdomain,
 * service ID and project ID. executeNoUI downloads and compiles the script and stores it in the
 * context under "script.exe". createProject reads it back, so both calls must share one context
 * map and run in that order. After the script runs, raw count files whose header SR field is unset
 * are tagged for recount, and afterCreate reloads the file list.
 */
package solvedex.filemanager.newproject.ccsvalidation;

import solvedex.filemanager.newproject.NewProjectWizard;
import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.filemanager.scripts.GCFMExecutable;
import solvedex.filemanager.scripts.GCFMScriptInterpreter;
import solvedex.filemanager.scripts.GCFMScriptedCommandContextUIService_INTERNAL;
import solvedex.project.PsSingleProject;

import java.io.File;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends NewProjectWizard {

	@Override
	public ccsvalidation_Inputs getUserInputs(Map<String, Object> context) throws Exception {
		ccsvalidation_Inputs result = new ccsvalidation_Inputs();
		// A null from any prompt ends input with null before later prompts are shown.
		result.setSubdomain(prompt.promptString("Enter server subdomain (country code)", "au"));
		if (result.getSubDomain() == null)
			return null;
		
		// Defaults to the service ID in the engine's traffic configuration.
		result.setServiceID(prompt.promptString("Enter service ID", super.getEngine().config.getGCTraffic().serviceID));
		if (result.getServiceID() == null)
			return null;
		
		// Remembered under the "projectid" setting key, the same key the coggreports images prompt
		// uses.
		result.projectID = prompt.recentSettings.promptLong("projectid", "Enter project ID (E.g. 1557952654264)", null);
		if (result.projectID == null)
			return null;
		
		return result;
	}

	@Override
	public boolean executeNoUI(ProjectMacroInputs in, Map<String, Object> context, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
		ccsvalidation_Inputs inputs = (ccsvalidation_Inputs)in;
		String urlToDownloadScript = inputs.newHelper().GCFMImportScriptForCCSValidation(inputs.projectID).toString();
		consumer.test("Downloading from " + inputs.getServiceID());
		File saveToScript = this.getTempFile("gcfilemanager_ccsvalidation_" + inputs.projectID + ".json");
		gcfm.engine.getWebLoader().download(urlToDownloadScript, saveToScript, 600);
		
		// Compile the downloaded script and prepare it for headless execution
		GCFMExecutable currentExecutable = GCFMScriptInterpreter.compileScript(saveToScript, null);
		// Routes the script's messages and progress to the caller's consumer and progress
		// callbacks instead of an interactive UI.
		GCFMScriptedCommandContextUIService_INTERNAL p = new GCFMScriptedCommandContextUIService_INTERNAL(gcfm, consumer, progress);
		currentExecutable.context.initHeadless(p);
		
		context.put("script.exe", currentExecutable);

		return true;
	}

	@Override
	public PsSingleProject createProject(ProjectMacroInputs in, Map<String, Object> context, DoublePredicate progress) throws Exception {
		ccsvalidation_Inputs inputs = (ccsvalidation_Inputs)in;
		GCFMExecutable currentExecutable = (GCFMExecutable)context.get("script.exe");
		// projectID is unboxed here; getUserInputs never returns inputs with a null ID.
		return this.execCreatePsSingleProject(inputs.projectID, currentExecutable);
	}

	public PsSingleProject execCreatePsSingleProject(long projectID, GCFMExecutable currentExecutable) throws Exception {
		PsSingleProject result = gcfm.createProject(projectID, currentExecutable.title, System.currentTimeMillis(), currentExecutable.comment, null, 0, 0, 0, 0, null, null, null, null, false);
		// Must come before execute so the script works on the new project.
		currentExecutable.context.uiService.setCurrentProject(result);
		GCFMExecutable.ExecutionCompletionStateData response = currentExecutable.execute();
		// A script failure is rethrown, which also skips the tagging pass.
		if (response.error != null) {
			throw response.error;
		}
		// Runs after execution so the tagger sees the counts the script produced.
		result.counts().iterateRawCountMetaData(new ReceiveFileAndAddTag(this, result));
		return result;
	}
	
	@Override
	protected void afterCreate(ProjectMacroInputs inputs, PsSingleProject project, Map<String, Object> context) throws Exception {
		gcfm.reloadFiles(true, false);
	}

}
