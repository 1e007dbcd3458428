package solvedex.gcf.export.single;

import solvedex.gcf.export.FileExportInfo;
import solvedex.formats.reports.numeric.channel_motorized_time;
import solvedex.gcf.export.OutputFileInUseException;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.function.Predicate;

/**
 * Base for exports that turn one traffic file into one output file: export runs init, then
 * doExport.
 */
public abstract class SingleFileExport implements FileExportInfo {

	/** Why a file cannot be exported; context is the offending value, if any. */
	public static class CannotExportData extends Exception {
		private static final long serialVersionUID = 1L;
		public final Object context;

		public CannotExportData(String message, Object context) {
			super(message);
			this.context = context;
		}
	}

	private boolean useMetricOrUSC = true;
	/** The vehicles to export; null for all. */
	protected Predicate<VehicleRec> vehicleFilter;

	@Override
	public final boolean isSingleOrMulti() {
		return true;
	}

	/**
	 * Prepares the export from the user parameter; it may throw CannotExportData. The result
	 * tells whether the parameter was taken up, the export runs either way.
	 */
	protected abstract boolean init(String userParam, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception;

	/** @return the written file */
	protected abstract File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception;

	/** null when the file can be exported, else the reason it cannot. */
	public CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception {
		return null;
	}

	public final File export(String userParam, boolean useMetricOrUSC, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		this.useMetricOrUSC = useMetricOrUSC;
		init(userParam, data, imputedHeader);
		return doExport(data, imputedHeader, toDir);
	}

	protected boolean useMetricUnits() {
		return useMetricOrUSC;
	}

	public static CannotExportData createCannotExportData(String message, Object context) {
		return new CannotExportData(message, context);
	}

	protected void throwCannotExport(String message, Object context) throws CannotExportData {
		throw createCannotExportData(message, context);
	}

	/**
	 * Makes sure the data has tallies: when it has none but has vehicles, tallies of the header's
	 * duration (15 minutes when it has none) are counted from the vehicles.
	 * @return false when there are no tallies and none could be made
	 */
	public static boolean validateVehiclesToTallies(RawTrafficDataPlusFilename data) {
		if (data.data.numberOfTallies() > 0)
			return true;
		if (data.data.numberOfObservations() == 0)
			return false;
		TallyDurationEnum td = data.data.header.T.isRecording() ? data.data.header.T.TD : TallyDurationEnum.m15;
		try {
			new channel_motorized_time.RebuildTalliesFromVehicles(td).operate(data.data);
		} catch (Exception e) {
			return false;
		}
		return data.data.numberOfTallies() > 0;
	}

	/**
	 * The file fileName in toDir, creating toDir when needed; an existing file is deleted first.
	 * @throws OutputFileInUseException when the existing file cannot be deleted
	 */
	public static File newFile(File toDir, String fileName) throws OutputFileInUseException {
		if (toDir != null)
			toDir.mkdirs();
		File result = new File(toDir, fileName);
		if (result.exists() && !result.delete())
			throw new OutputFileInUseException(result);
		return result;
	}

	@Override
	public String toString() {
		return getDescription() + " (" + getExt().toUpperCase() + ")";
	}
}
