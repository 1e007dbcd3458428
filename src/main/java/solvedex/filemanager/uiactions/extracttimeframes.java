/*
 * A variant of the extract action that takes its period from the project's saved timeframes
 * instead of a popup. Every project timeframe is merged through createOr, and the source is
 * filtered by that predicate rather than cut. The action is disabled when the base action is, or
 * when the project has no timeframes.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.gcfreader.ImportFileResult;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

public class extracttimeframes extends extract {

	public extracttimeframes() {
		super("Extract File from Timeframes...");
	}

	@Override
	public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
		if (super.isDisabled(f, context)) {
			return true;
		}
		return !context.getCurrentProject().getPs().timeframes().hasTimeframes();
	}

	@Override
	protected Predicate<TimedObject> getTimeframe(File src, UIActionContext context) throws Exception {
		List<Timeframe> projectTimeFrames = context.getCurrentProject().getPs().timeframes().getTimeframes();
		return VehicleFilterFactory.TimeframePredicate.createOr(projectTimeFrames);
	}

	@Override
	protected void execute(File src, Predicate<TimedObject> filter, UIActionContext context) throws Exception {
		RawTrafficData newData = context.getCurrentProject().getFileOperationsMan().extractByTimeFilter(src, filter);
		// Records the operation name, the user's full name and the source file name in the new
		// data's change log before the import.
		newData.header.F.FX.addChange(System.currentTimeMillis(), "extracttimeframes", context.getEngine().user.getFullName(), src.getName() );
		// The new file name is dated from the filtered data's own start time, not from the
		// predicate.
		RawTrafficDataFilename newFilename = getNewFilename(src, newData.header.S.SR.getStartTime());
		ImportFileResult importResult = context.getEngine().importFile.toProject(context.getCurrentProject().getID(), newData, newFilename, false);
		if (importResult.ex != null) {
			throw importResult.ex;
		}
		context.getGCFileManager().reloadFiles(true, false);
	}

}
