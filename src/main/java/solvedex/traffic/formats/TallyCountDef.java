package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The TF header: the fields of each tally record, in order. */
public class TallyCountDef implements Iterable<TallyCountField> {

	/** A field listed again in a TF header; reads and writes go to the field it repeats. */
	public static class DuplicateField implements TallyCountField {
		public final TallyCountField field;

		public DuplicateField(TallyCountField field) {
			this.field = field;
		}

		@Override public String getId() { return field.getId(); }
		@Override public String getDescription() { return field.getDescription(); }
		@Override public Number get(VehicleTallyRec tally, UnitsUsed units) { return field.get(tally, units); }
		@Override public void set(String value, UnitsUsed units, VehicleTallyRec tally) throws Exception { field.set(value, units, tally); }
		@Override public boolean isAdditive() { return field.isAdditive(); }
		@Override public String toString() { return getId(); }
	}

	private final List<TallyCountField> fields = new ArrayList<>();

	/** Adds the field unless it is already there. */
	public void addField(TallyCountField field) {
		if (!contains(field)) fields.add(field);
	}

	/** Adds the field a TF header names; a repeated ID is kept as a DuplicateField. */
	public void addField(String id) {
		TallyCountField field = TallyFieldNamespaceEnum.parse(id);
		fields.add(contains(field) ? new DuplicateField(field) : field);
	}

	public boolean removeField(TallyCountField field) {
		return fields.remove(field);
	}

	public boolean contains(TallyCountField field) {
		return fields.contains(field);
	}

	public boolean isRecording() {
		return !fields.isEmpty();
	}

	public int size() {
		return fields.size();
	}

	public void clear() {
		fields.clear();
	}

	@Override
	public Iterator<TallyCountField> iterator() {
		return fields.iterator();
	}
}
