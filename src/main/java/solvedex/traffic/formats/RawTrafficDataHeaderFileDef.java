package solvedex.traffic.formats;

import java.util.ArrayList;

/** The F records of a header: format version and producer (FV), date made (FD), units (FU), changes (FX), error message (FE). */
public class RawTrafficDataHeaderFileDef {
	public final SystemVersion FV = new SystemVersion();
	/** When the file was made, in milliseconds; 0 if not known. */
	public long FD;
	public final UnitsUsed FU = new UnitsUsed();
	public final FileChanges FX = new FileChanges();
	/** A message about an error found in the data, or null. */
	public String FE;

	/** The FX records: the edits made to the file, oldest first. */
	public static class FileChanges extends ArrayList<FileChangeRec> {
		private static final long serialVersionUID = 1L;

		public FileChangeRec addChange(long time, String actionID, String user, String parameter) {
			FileChangeRec result = new FileChangeRec(time, actionID, user, parameter);
			add(result);
			return result;
		}
	}

	public void copyFrom(RawTrafficDataHeaderFileDef src) {
		FV.copyFrom(src.FV);
		FD = src.FD;
		FU.copyFrom(src.FU);
		FX.clear();
		FX.addAll(src.FX);
		FE = src.FE;
	}
}
