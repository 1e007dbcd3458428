/*
 * Imports GCF files into the current project from an optional single uri, an optional array of
 * uris, or both. The single uri goes through the file import helper. The list goes through an
 * ImportUrisRunnable whose continue check forwards to the command callback's feedback. Files from
 * both paths are gathered into one list, which is returned, and a file reload is flagged only when
 * that list is non-empty.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.importdata.ImportUrisRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class importgcf extends GCFMScriptedCommand {

	public importgcf() {
		//ready to go
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.project;
		result.add("uri", "A single GCF URI")
			.setOptional()
		;
		result.addArray("uris", "List of GCF URIs")
			.setOptional()
		;
	}

	@Override
	public Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		//all success gets added to this list
		ArrayList<File> result = new ArrayList<>();

		// Substitution runs before the null check, so a missing "uri" simply skips this branch.
		String uri = context.substituteString(params, "uri");
		if(uri != null) {
			boolean refreshFileList = true;
			List<File> files = context.uiService.createFileImportHelper().importOneGCFUri(uri, refreshFileList);
			result.addAll(files);
		}

		JSONArrayFacade _uris = params.getArray("uris");
		if(_uris != null) {
			ArrayList<String> uris = new ArrayList<>();
			for(int i = 0; i < _uris.size(); i++) {
				// Each array entry is substituted separately before the batch import.
				uris.add(context.substituteString(_uris.getString(i)));
			}

			DetectUserContinue userContinue = new DetectUserContinue(context);

			//import the files
			ImportUrisRunnable runnable = context.uiService.newImportUrisToCurrentProject(uris, userContinue, true);
			ImportUrisRunnable.ImportUrisRunnableResult importResult = runnable.doDownloadAndImportFiles();
			result.addAll(importResult.listGcFiles);
		}

		// The reload flag is set only when at least one file was imported; an empty run leaves the
		// file list untouched.
		if(result.size() > 0) {
			//refresh
			context.setFlag_ReloadFiles();
		}
		return result;
	}

	/**
	 * Continue check handed to the import runnable. It captures the context's callback at
	 * construction and passes each object to that callback's feedback predicate. Any exception
	 * from the feedback counts as false, so a failing feedback is treated as a request to stop.
	 */
	static class DetectUserContinue implements Predicate<Object> {
		private GCFMExecutable.CommandCallback cb;
		protected GCFMScriptedCommandContext ctx;

		public DetectUserContinue(GCFMScriptedCommandContext context) {
			ctx = context;
			cb = ctx.getCallback();
		}

		@Override
		public boolean test(Object t) {
			try {
				return cb.getFeedback().test(t);
			} catch (Exception e) {
				return false;
			}
		}
	}
}
