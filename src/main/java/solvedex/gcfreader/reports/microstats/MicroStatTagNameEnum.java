/*
 * Maps each microstat tag name found in HTML to a builder for its statistic. MicroStatTagReader
 * copies the common dir, day, timeofday and f attributes, plus the names from getProperties, into
 * a MicroStatTagProperties. create then turns those properties, the direction filter and the two
 * time predicates into a MicroStat through the factory. Most constants read "attribute" into their
 * own attribute enum, with a default when it is absent, and let that enum derive the final stat
 * from a base stat made by the factory. getFormatter picks how the resulting number is printed
 * from the f format code.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.domod.PeakPeriodEnum;
import solvedex.gcfreader.reports.microstats.COUNT.COUNTAttributeEnum;
import solvedex.gcfreader.reports.microstats.PEAKDAY.PEAKDAYAttributeEnum;
import solvedex.gcfreader.reports.microstats.PEAKHOUR.PEAKHOURAttributeEnum;
import solvedex.gcfreader.reports.microstats.SPEED.SPEEDAttributeEnum;
import solvedex.gcfreader.reports.microstats.TRUCKS.TRUCKSAttributeEnum;
import solvedex.gcfreader.reports.microstats.VCLASS.VCLASSAttributeEnum;
import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.function.Function;

/**
 * All the disambiguation needed to convert microstat tag names in HTML to microstats.
 *
 */
public enum MicroStatTagNameEnum {
	
	/**
	 * Reuses COUNT's property list and COUNT.create, casts the result to the COUNT type and
	 * narrows it with forADT.
	 */
	ADT {
		@Override
		public String[] getProperties() {
			return COUNT.getProperties();
		}
		@Override
		public MicroStat create(MicroStatFactory factory,
						MicroStatDirectionFilter isNE_or_SW, 
						MicroStatTimestampPredicate workday,
						MicroStatTimestampPredicate timeOfDay,
						MicroStatTagProperties props) {
			
			COUNT count = (COUNT) COUNT.create(factory,isNE_or_SW, workday, timeOfDay, props);
			return count .forADT();
		}
	},
	COUNT {
		@Override
		public String[] getProperties() {
			// "from" and "to" are not read here; they reach the attribute enum through props in
			// createFrom.
			return new String[] { "from", "to", "attribute" };
		}
		
		// A missing attribute falls back to count. A name that matches no constant exactly,
		// including case, makes valueOf throw IllegalArgumentException. The other constants'
		// getAttribute methods follow the same rule with their own enums.
		private COUNTAttributeEnum getAttribute(MicroStatTagProperties props) {
			String attribute = props.getProperty("attribute");
			if (attribute!=null) {
				return COUNTAttributeEnum.valueOf(attribute);
			}
			return COUNTAttributeEnum.count;
		}
		
		@Override
		public MicroStat create(MicroStatFactory factory,
						MicroStatDirectionFilter isNE_or_SW, 
						MicroStatTimestampPredicate workday,
						MicroStatTimestampPredicate timeOfDay,
						MicroStatTagProperties props) {
			
			COUNT.COUNTAttributeEnum attr = getAttribute(props);
			// Direction and both time predicates go into the factory. The attribute only shapes
			// the stat afterwards, together with the remaining props.
			COUNT count = factory.createMOTORIZED(isNE_or_SW, workday, timeOfDay);
			return attr.createFrom(count, props);
		}
	},
	PEAKDAY {
		@Override
		public String[] getProperties() {
			return new String[] { "attribute" };
		}

		private PEAKDAYAttributeEnum getAttribute(MicroStatTagProperties props) {
			String attribute = props.getProperty("attribute");
			if (attribute!=null) {
				return PEAKDAYAttributeEnum.valueOf(attribute);
			}
			return PEAKDAYAttributeEnum.count;
		}
		@Override
		public MicroStat create(MicroStatFactory factory,
			MicroStatDirectionFilter isNE_or_SW, 
			MicroStatTimestampPredicate workday,
			MicroStatTimestampPredicate timeOfDay,
			MicroStatTagProperties props) {
			
			PEAKDAYAttributeEnum attr = getAttribute(props);
			PEAKDAY pk = factory.createPEAKDAY(isNE_or_SW, workday, timeOfDay);
			return attr.createFrom(pk);
		}
		// For the time attribute the value is printed with GCFValueFieldFormats.getDate(f) instead
		// of the number format. Every other PEAKDAY attribute uses the default formatter.
		@Override
		public Function<Number, String> getFormatter(String f, MicroStatTagProperties allProps) {
			PEAKDAYAttributeEnum attr = getAttribute(allProps);
			if (attr == PEAKDAYAttributeEnum.time) {
				return GCFValueFieldFormats.getDate(f);
			}
			return super.getFormatter(f, allProps);
		}
	},
	PEAKHOUR {
		@Override
		public String[] getProperties() {
			return new String[] { "period", "attribute" };
		}

		private PEAKHOURAttributeEnum getAttribute(MicroStatTagProperties props) {
			String attribute = props.getProperty("attribute");
			if (attribute!=null) {
				return PEAKHOURAttributeEnum.valueOf(attribute);
			}
			return PEAKHOURAttributeEnum.count;
		}

		@Override
		public MicroStat create(MicroStatFactory factory,
			MicroStatDirectionFilter isNE_or_SW, 
			MicroStatTimestampPredicate workday,
			MicroStatTimestampPredicate timeOfDay,
			MicroStatTagProperties props) {
			
			// "period" is required: when it is absent, valueOf receives null and throws
			// NullPointerException, and a name that matches no constant throws
			// IllegalArgumentException.
			PeakPeriodEnum AM_or_PM = PeakPeriodEnum.valueOf(props.getProperty("period"));
			PEAKHOURAttributeEnum attr = getAttribute(props);
			PEAKHOUR result = factory.createPEAKHOUR(isNE_or_SW, workday, timeOfDay, AM_or_PM);
			
			return attr.createFrom(result);
		}

		@Override
		public  Function<Number, String> getFormatter(String f, MicroStatTagProperties allProps) {
			// The result is discarded. The call only makes an invalid attribute name throw here,
			// before the default formatter is returned.
			getAttribute(allProps);
			return super.getFormatter(f, allProps);
		}
	},
	PEAKHOURSPEEDPERCENTILE {
		@Override
		public String[] getProperties() {
			return new String[] {"period", "attribute", "value" };
		}
		
		@Override
		public MicroStat create(MicroStatFactory factory,
			MicroStatDirectionFilter isNE_or_SW, 
			MicroStatTimestampPredicate workday,
			MicroStatTimestampPredicate timeOfDay,
			MicroStatTagProperties props) {
			
			// Goes through PEAKHOUR.create with the same props, so "period" is required here as
			// well.
			PEAKHOUR ph = (PEAKHOUR) PEAKHOUR.create(factory, isNE_or_SW, workday, timeOfDay, props);
			// value is a whole percent and is divided by 100.0, so 85 becomes 0.85. Dividing by an
			// int would give 0. A missing value makes Integer.parseInt throw
			// NumberFormatException.
			int value = props.getInt("value");
			return ph.forSpeedPerentile( value / 100.0);
		}
	},
	SPEED {
		@Override
		public String[] getProperties() {
			return new String[] { "attribute", "from", "count", "hour", "period", "spread", "paceattribute", "value" };
		}
		private SPEEDAttributeEnum getAttribute(MicroStatTagProperties props) {
			String attribute = props.getProperty("attribute");
			if (attribute!=null) {
				return SPEEDAttributeEnum.valueOf(attribute);
			}
			// SPEED defaults to avg rather than count.
			return SPEEDAttributeEnum.avg;
		}

		@Override
		public MicroStat create(MicroStatFactory factory,
			MicroStatDirectionFilter isNE_or_SW, 
			MicroStatTimestampPredicate workday,
			MicroStatTimestampPredicate timeOfDay,
			MicroStatTagProperties props) {
			
			SPEEDAttributeEnum attr = getAttribute(props);
			SPEED result = factory.createSPEED(isNE_or_SW, workday, timeOfDay);
			
			// "hour" is split on spaces into ints. When the attribute is absent this is null, and
			// createFrom receives that null unchanged.
			int[] HOD = props.getIntArray("hour");
			return attr.createFrom(result, HOD, props);
		}
	},
	VCLASS {
		@Override
		public String[] getProperties() {
			return new String[] { "tc", "attribute", "from", "to" };
		}

		@Override
		public MicroStat create(MicroStatFactory factory,
			MicroStatDirectionFilter isNE_or_SW, 
			MicroStatTimestampPredicate workday,
			MicroStatTimestampPredicate timeOfDay,
			MicroStatTagProperties target) {
			
			// "tc" is a space-separated list that RawFmtUtils.splitInt turns into ints for the
			// factory.
			int[] tc = RawFmtUtils.splitInt(target.getProperty("tc"), ' ');
			VCLASSAttributeEnum attr = getAttribute(target);
			VCLASS vclass = factory.createVCLASS(isNE_or_SW, workday, timeOfDay, tc);
			return attr.createFrom(vclass, target);
		}
		private VCLASSAttributeEnum getAttribute(MicroStatTagProperties props) {
			String attribute = props.getProperty("attribute");
			if (attribute!=null) {
				return VCLASSAttributeEnum.valueOf(attribute);
			}
			return VCLASSAttributeEnum.count;
		}

		
	},
	TRUCKS {
		@Override
		public String[] getProperties() {
			return new String[] {"attribute" };
		}

		@Override
		public MicroStat create(MicroStatFactory factory,
								MicroStatDirectionFilter isNE_or_SW, 
								MicroStatTimestampPredicate workday,
								MicroStatTimestampPredicate timeOfDay,
								MicroStatTagProperties allProps) {
			TRUCKSAttributeEnum attr = getAttribute(allProps);
			TRUCKS report = factory.createTRUCKS(isNE_or_SW, workday, timeOfDay);
			return attr.createFrom(report);
		}

		private TRUCKSAttributeEnum getAttribute(MicroStatTagProperties props) {
			String attribute = props.getProperty("attribute");
			if (attribute!=null) {
				return TRUCKSAttributeEnum.valueOf(attribute);
			}
			return TRUCKSAttributeEnum.count;
		}
	};
	
	
	/**
	 * target holds the tag's attributes after context-variable substitution. The other three
	 * arguments are already parsed from dir, day and timeofday.
	 */
	public abstract MicroStat create(MicroStatFactory factory,
				MicroStatDirectionFilter isNE_or_SW, 
				MicroStatTimestampPredicate workday,
				MicroStatTimestampPredicate timeOfDay,
				MicroStatTagProperties target);
	
	/**
	 * Names of the extra tag attributes copied into the properties. Names the tag lacks are simply
	 * not set.
	 */
	public abstract String[] getProperties();

	/**
	 * Default for every constant that does not override it: the plain GCFValueFieldFormats format
	 * for code f.
	 */
	public Function<Number,String> getFormatter(String f, MicroStatTagProperties allProps) {
		return GCFValueFieldFormats.getFormat(f);
	}
}
