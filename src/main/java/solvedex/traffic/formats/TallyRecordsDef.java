package solvedex.traffic.formats;

public class TallyRecordsDef {
	public static class NoTDException extends Exception {}
}
