/*
 * Writes the replacement values given in the options into the header's file error message and its
 * station SA, ST, SS and SU fields, then records which fields changed. operate hands each option,
 * the field's current value and a setter lambda to set. set skips options never set and values
 * equal to the current one, then writes and appends the field's name.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Replaces the file error message (FE) and the station SA, ST, SS and SU values that were given a
 * new value, and records the names of the changed fields.
 */
public class AnnotateHeader implements RawTrafficDataOperator {
	public final AnnotateHeaderOptions options = new AnnotateHeaderOptions();

	/**
	 * isSet tells "no replacement" apart from a replacement of null, so setNewValue(null) can
	 * clear a field.
	 */
	public static class NewValue {
		private String value;
		private boolean isSet;

		public void setNewValue(String value) {
			this.value = value;
			this.isSet = true;
		}

		public boolean isSet() {
			return isSet;
		}

		public String getNewValue() {
			return value;
		}
	}

	public static class AnnotateHeaderOptions extends RawTrafficDataOperatorOptions {
		public final NewValue FE = new NewValue();
		public final NewValue SA = new NewValue();
		public final NewValue ST = new NewValue();
		public final NewValue SS = new NewValue();
		public final NewValue SU = new NewValue();
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		StringBuilder changed = new StringBuilder();
		set("FE", options.FE, data.header.F.FE, v -> data.header.F.FE = v, changed);
		set("SA", options.SA, data.header.S.SA, v -> data.header.S.SA = v, changed);
		set("ST", options.ST, data.header.S.ST, v -> data.header.S.ST = v, changed);
		set("SS", options.SS, data.header.S.SS, v -> data.header.S.SS = v, changed);
		set("SU", options.SU, data.header.S.SU, v -> data.header.S.SU = v, changed);
		// Changing FE and SU records "FE SU"; when nothing changed, no change entry is added.
		if (changed.length() > 0) options.addChange(data.header, "annotate", changed.toString());
	}

	private static void set(String name, NewValue nv, String current, Consumer<String> setter, StringBuilder changed) {
		// Objects.equals treats two nulls as equal, so a null replacement of a null field counts
		// as no change.
		if (!nv.isSet() || Objects.equals(nv.getNewValue(), current)) return;
		setter.accept(nv.getNewValue());
		// Puts a space only between names, never before the first.
		if (changed.length() > 0) changed.append(' ');
		changed.append(name);
	}
}
