package solvedex.traffic.formats;

/** An FX header record: one change made to the file, by whom and with what parameter. */
public class FileChangeRec {
	public final long time;
	public final String actionID;
	public final String user;
	public final String parameter;

	public FileChangeRec(long time, String actionID, String user, String parameter) {
		this.time = time;
		this.actionID = actionID;
		this.user = user;
		this.parameter = parameter;
	}
}
