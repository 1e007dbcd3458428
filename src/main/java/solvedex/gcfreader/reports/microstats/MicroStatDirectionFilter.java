/*
 * Filters observations by travel direction: all directions, north-or-east only, or south-or-west
 * only. Each choice carries a nullable Boolean mirror of itself.
 */
package solvedex.gcfreader.reports.microstats;

public enum MicroStatDirectionFilter {
	all(null) {
		@Override
		public boolean test(boolean isNE_or_SW) {
			return true;
		}
	},
	N_E(Boolean.TRUE) {
		@Override
		public boolean test(boolean isNE_or_SW) {
			return isNE_or_SW;
		}
	},
	S_W(Boolean.FALSE) {
		@Override
		public boolean test(boolean isNE_or_SW) {
			return !isNE_or_SW;
		}
	}
	;

	public final Boolean asBoolean;
	MicroStatDirectionFilter(Boolean B) {
		this.asBoolean=B;
	}

	abstract public boolean test(boolean isNE_or_SW);

	/**
	 * "true"/"NorE" and "false"/"SorW" select a direction; null or any other text means all.
	 */
	public static MicroStatDirectionFilter fromText(String value) {
		if (value==null) return all;
		if (value.equals("true") || value.equalsIgnoreCase("NorE")) return N_E;
		if (value.equals("false") || value.equalsIgnoreCase("SorW")) return S_W;
		return all;
	}
}
