/*
 * Builds delivery metadata for a relay package from the current project's source directory. doExec
 * always uses the raw strategy of ContentSourceData, prints the number of entries built, and
 * returns the result. It returns null when the project, its source directory setting or the
 * directory itself is missing.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.relayapi.DeliveryMetaData;
import solvedex.relayapi.DeliveryMetaDataIO;

import java.io.File;

/**
 * Create META.PROPERTIES for a RELAY package.
 */
public class relayzipcontent extends GCFMScriptedCommand {

	public relayzipcontent() {
		super.setDescription(true, true, "Create META.PROPERTIES from the project source directory");
	}

	/**
	 * Result of a {@link ContentSourceData}.
	 */
	static class ContentSourceDataResult {
		String refID;
		DeliveryMetaData data;
		File sourceDir;
	}

	enum ContentSourceData {
		raw {
			// Returns null at the first missing piece: no project, no sourceDir setting, or a
			// directory that does not exist.
			public ContentSourceDataResult exec(GCFileManagerCurrentProject project) throws Exception {
				if (project == null)
					return null;
				String sourceDir = project.getLocalSettings().sourceDir;
				if (sourceDir == null)
					return null;
				ContentSourceDataResult result = new ContentSourceDataResult();
				result.sourceDir = new File(sourceDir);
				if (result.sourceDir.exists() == false)
					return null;
				// The reference ID prefers the client project ID and falls back to the project's
				// own ID, then gets "_raw" appended, e.g. "P42" becomes "P42_raw"; if both IDs are
				// null it stays null.
				result.refID = project.getClientProjectID();
				if (result.refID == null)
					result.refID = project.getMyProjectID();
				if (result.refID != null)
					result.refID = result.refID + "_raw";
				result.data = DeliveryMetaDataIO.buildFromDir(result.sourceDir, result.refID, null, null);
				return result;
			}
		},
		img {
			public ContentSourceDataResult exec(GCFileManagerCurrentProject project) throws Exception {
				// This strategy always yields null.
				return null;
			}
		};

		public abstract ContentSourceDataResult exec(GCFileManagerCurrentProject project) throws Exception;
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		ContentSourceData c = ContentSourceData.raw;
		ContentSourceDataResult result = c.exec(context.getCurrentProject());
		if (result != null)
			context.printToConsole("Files", result.data.size());
		return result;
	}

	@Override
	public void setTypicalParams(TypicalParams result) {
	}
}
