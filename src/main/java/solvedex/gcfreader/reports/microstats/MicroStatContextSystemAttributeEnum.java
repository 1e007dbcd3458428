/*
 * Maps each "system." context attribute to a typed field of the context: set parses the string,
 * and get returns the field. Names use dots externally and underscores in the constant names.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.domod.WorkDay;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.UnitsUsed;

public enum MicroStatContextSystemAttributeEnum {
	units {
		@Override
		public void set(MicroStatContext target,String value) {
			// Invalid text throws from valueOf here, or from parseInt in the numeric settings
			// below; set catches nothing.
			target.units=UnitsUsed.SystemOfUnits.valueOf(value);
		}
		@Override
		public Object get(MicroStatContext target) {
			return target.units;
		}
	}
	,peakperiod_minutes {
		@Override
		public void set(MicroStatContext target,String value) {
			target.peakPeriodGranularity=TallyDurationEnum.fromMinutes(Integer.parseInt(value));
		}
		@Override
		public Object get(MicroStatContext target) {
			// Returns the minute count rather than the enum, so get and set round-trip through
			// integers.
			return target.peakPeriodGranularity.minutes;
		}
	}
	,workday {
		@Override
		public void set(MicroStatContext target,String value) {
			target.workday=WorkDay.valueOf(value);
		}
		@Override
		public Object get(MicroStatContext target) {
			return target.workday;
		}
	}
	,mobilitytype {
		@Override
		public void set(MicroStatContext target,String value) {
			target.mobilityType=MicroStatYesNoFilter.valueOf(value);
		}
		@Override
		public Object get(MicroStatContext target) {
			return target.mobilityType;
		}
	}
	,maxspeedforstats {
		@Override
		public void set(MicroStatContext target,String value) {
			target.maxSpeedKphForStats=Integer.parseInt(value);
		}
		@Override
		public Object get(MicroStatContext target) {
			return target.maxSpeedKphForStats;
		}
	}
	,reportsequenceid {
		@Override
		public void set(MicroStatContext target,String value) {
			target.reportSequenceInBatch=Integer.parseInt(value);
		}
		@Override
		public Object get(MicroStatContext target) {
			return target.reportSequenceInBatch;
		}
	}
	,templateversion {
		// The value is ignored, so templateVersion can only be changed directly on the context.
		@Override
		public void set(MicroStatContext target,String value) {
		}
		@Override
		public Object get(MicroStatContext target) {
			return target.templateVersion;
		}
	}
	;

	public final String getName() {
		return this.name().replace('_','.');
	}

	public abstract void set(MicroStatContext target,String value);
	public abstract Object get(MicroStatContext target);
	
	/**
	 * Any failure, including an unknown or null name, yields null. For example,
	 * "peakperiod.minutes" resolves to peakperiod_minutes.
	 */
	public static MicroStatContextSystemAttributeEnum fromString(String name) {
		try {
			return valueOf(name.replace('.','_'));
		}
		catch (Exception e) {
			return null;
		}
	}
}
