/*
 * Three-way filter on a boolean: none accepts both values, YES only true and NO only false.
 */
package solvedex.gcfreader.reports.microstats;

public enum MicroStatYesNoFilter {

	none  { 
		@Override 
		public boolean test(boolean value) {
			return true;
		}
	},

	YES {
		@Override 
		public boolean test(boolean value) {
			return value;
		}
	},

	NO {
		@Override 
		public boolean test(boolean value) {
			return ! value;
		}
	};

	public abstract boolean test(boolean value);
}
