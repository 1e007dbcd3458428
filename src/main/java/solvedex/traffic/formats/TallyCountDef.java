package solvedex.traffic.formats;

public class TallyCountDef implements Iterable<TallyCountField> {
	public static class DuplicateField implements TallyCountField {}
	final java.util.List<TallyCountField> fields = new java.util.ArrayList<>();
	@Override public java.util.Iterator<TallyCountField> iterator() { return fields.iterator(); }
}
