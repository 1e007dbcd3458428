/*
 * Extracts one period of the selected traffic file into a new file in the current project. exec is
 * final and fixes the order of steps: resolve the selected source file, ask getTimeframe for a
 * time predicate, then pass it to execute. It stops silently when either of the first two steps
 * yields null. Subclasses change only those two hooks. This version offers a start/end popup over
 * the decoded file, cuts the data to that window, imports it under a new name and reloads the file
 * list.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.ImportFileResult;
import solvedex.gcfreader.TrimBoundaryFactory;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TimedObject;

import java.io.File;
import java.util.function.Predicate;

public class  extract extends AbstractUIAction {

	public extract() {
		this("Extract File in Period...");
	}

	protected extract(String title) {
		super(title, null, null);
	}

	@Override
	public boolean isDisabled(FilesTableRowWrapper_File f, UIActionContext context) {
		// Enablement follows the same rules as trimfile.
		return trimfile._isDisabled(f, context);
	}

	@Override
	public final void exec(FilesTableRowWrapper_File f, UIActionContext context) throws Exception {
		File src = context.getGCFileManager().getUIState().fileSelectionManager.getFileSrc();
		if (src == null) {
			return;
		}
		Predicate<TimedObject> withinTime = getTimeframe(src, context);
		if (withinTime == null) {
			return;
		}
		execute(src, withinTime, context);
	}

	protected Predicate<TimedObject> getTimeframe(File src, UIActionContext context) throws Exception {
		// The file is decoded so the popup can offer times taken from its data.
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(src, true);
		PopupStartEndTimes p = new PopupStartEndTimes("Extract File from " + src.getName(), context.getPopupPrompter());
		String FORMAT = "yyyy-MM-dd HH:mm";
		PopupStartEndTimes.PopupStartEndTimesResult result = p.getStartAndEnd(data, FORMAT, false);
		// A null result aborts the whole action, because exec checks for it.
		if (result == null) {
			return null;
		}
		return result.withinTime;
	}

	protected RawTrafficDataFilename getNewFilename(File src, long time) {
		RawTrafficDataFilename newFilename = new RawTrafficDataFilename(src.getName());
		newFilename.setStartDate(RawFmtUtils.newGregorianCalendar(time));
		// The names are compared ignoring case. If the new start date leaves the name unchanged,
		// the file ID is multiplied by ten so the new name differs from the source; for example,
		// ID 7 becomes 70.
		if( newFilename.toString().toUpperCase().equals( src.getName().toUpperCase() ) ){
			newFilename.fileID *= 10;
		}
		return newFilename;
	}

	protected void execute(File src, Predicate<TimedObject> filter, UIActionContext context) throws Exception {
		if (filter == null) {
			return;
		}
		// Only a TimeframePredicate carries the start and end times the cut needs, so any other
		// predicate ends the action silently.
		if (filter instanceof VehicleFilterFactory.TimeframePredicate == false) {
			return;
		}
		VehicleFilterFactory.TimeframePredicate withinTime = (VehicleFilterFactory.TimeframePredicate) filter;

		TrimBoundaryFactory.CutAndShiftInfo instruction = new TrimBoundaryFactory.CutAndShiftInfo(src.getName());
		instruction.setCutTimes(withinTime.getStartTime(), withinTime.getEndTime());
		RawTrafficData newData = context.getCurrentProject().getFileOperationsMan().cutAndShiftDays(src, instruction);
		RawTrafficDataFilename newFilename = getNewFilename(src, withinTime.getTime());
		ImportFileResult importResult = context.getEngine().importFile.toProject(context.getCurrentProject().getID(), newData, newFilename, false);
		// An exception captured by the import is rethrown before the file list is reloaded, so a
		// failed import leaves the list as it was.
		if (importResult.ex != null) {
			throw importResult.ex;
		}
		context.getGCFileManager().reloadFiles(true, false);
	}

}
