package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * Well-known classification systems: vehicle classes (TC), speed bins (TS) and length classes (TL).
 * Each has its bin range, its most common class (the car class), the classifier that applies its rules
 * and the classes of the well-known types of road user. The name written in files is the constant
 * without its leading underscore.
 */
public enum WKClassificationSystemName {
	/** Austroads 1994: twelve classes from axles and groups; 0 unclassified. */
	_austroads94(1, EnumHeaderRecords.TC, 0, 12, 1, "solvedex.traffic.formats.operators.aus.Austroads94Classifier") {
		@Override
		SpecialClassificationCounter classifier(WKTypeClass type) {
			return austroads(type, 0, 0, 0);
		}
	},
	/** Austroads 1994 plus 13 unclassified, 14 motorcycle and 15 bicycle. */
	_austroads94x(2, EnumHeaderRecords.TC, 0, 15, 1, "solvedex.traffic.formats.operators.aus.Austroads94Classifier") {
		@Override
		SpecialClassificationCounter classifier(WKTypeClass type) {
			return austroads(type, 13, 14, 15);
		}
	},
	/** Austroads 2023 (level 3): the twelve 1994 classes; 0 unclassified. */
	_austroads2023(3, EnumHeaderRecords.TC, 0, 12, 1, "solvedex.traffic.formats.operators.aus.Austroads2023Classifier") {
		@Override
		SpecialClassificationCounter classifier(WKTypeClass type) {
			return austroads(type, 0, 0, 0);
		}
	},
	/** Austroads length classes: short, medium, long, very long. */
	_austroads4bin(4, EnumHeaderRecords.TL, 1, 4, 1, "solvedex.traffic.formats.operators.aus.Austroads4BinLengthClassifier") {
		@Override
		SpecialClassificationCounter classifier(WKTypeClass type) {
			if (type == WKTypeClass.motorized) return range(type, 1, 4);
			if (type == WKTypeClass.truck) return range(type, 2, 4);
			return null;
		}
	},
	/** FHWA Scheme F: 1 motorcycle, 2 car, 3 light truck, 4 bus, 5 to 13 trucks; 0 unclassified. */
	_fhwaschemef(5, EnumHeaderRecords.TC, 0, 13, 2, "solvedex.traffic.formats.operators.usa.SchemeFClassifier") {
		@Override
		SpecialClassificationCounter classifier(WKTypeClass type) {
			switch (type) {
			case motorized: return range(type, 1, 13);
			case truck: return range(type, 4, 13);
			case bus: return new SingleClassificationCounter(type, 4);
			case motorcycle: return new SingleClassificationCounter(type, 1);
			case error: return new SingleClassificationCounter(type, 0);
			default: return null;
			}
		}
	},
	/** FHWA TMG 2022 micromobility types of count, by their numeric IDs (0 to 22). */
	_fhwamicro2022_tc(6, EnumHeaderRecords.TC, 0, 22, 1, null) {
		@Override
		SpecialClassificationCounter classifier(WKTypeClass type) {
			if (type == WKTypeClass.pedestrian) return new MultiClassificationCounter(type, new int[] { 1, 15 });
			if (type == WKTypeClass.bicycle) return new MultiClassificationCounter(type, new int[] { 2, 21, 22 });
			return null;
		}
	},
	/**
	 * FHWA TMG 2022 micromobility classes: 1 pedestrian, 2 pedestrian on a device, 3 wheelchair,
	 * 4 bicycle, 5 electric bicycle, 6 ATV, 7 equestrian, 8 other animal.
	 */
	_fhwamicro2022_primary(7, EnumHeaderRecords.TC, 1, 8, 1, null) {
		@Override
		SpecialClassificationCounter classifier(WKTypeClass type) {
			if (type == WKTypeClass.pedestrian) return new MultiClassificationCounter(type, new int[] { 1, 2 });
			if (type == WKTypeClass.bicycle) return new MultiClassificationCounter(type, new int[] { 4, 5 });
			return null;
		}
	},
	/** US pooled fund study TPF-5(192) length bins: 1 short, 2 medium, 3 long, 4 very long. */
	_us_tpf_5_192(8, EnumHeaderRecords.TL, 1, 4, 1, "solvedex.traffic.formats.operators.usa.TPF5192LengthClassifier") {
		@Override
		SpecialClassificationCounter classifier(WKTypeClass type) {
			if (type == WKTypeClass.motorized) return range(type, 1, 4);
			if (type == WKTypeClass.truck) return range(type, 2, 4);
			return null;
		}
	},
	/** 1 car, 2 truck; 0 unknown. */
	_cartruck(9, EnumHeaderRecords.TC, 0, 2, 1, null) {
		@Override
		SpecialClassificationCounter classifier(WKTypeClass type) {
			switch (type) {
			case motorized: return range(type, 1, 2);
			case truck: return new SingleClassificationCounter(type, 2);
			case error: return new SingleClassificationCounter(type, 0);
			default: return null;
			}
		}
	},
	/** Speed bins of 5 km/h: bin n is from 5(n-1) to 5n km/h, bin 33 is over 160 km/h. */
	_5kph(10, EnumHeaderRecords.TS, 1, 33, -1, null),
	/** Speed bins of 5 mph: bin n is from 5(n-1) to 5n mph, bin 21 is over 100 mph. */
	_5mph(11, EnumHeaderRecords.TS, 1, 21, -1, null);

	public final int WKID;
	private final EnumHeaderRecords relatesTo;
	private final int lowIndex, highIndex, mostCommon;
	private final String ruleClassname;

	WKClassificationSystemName(int id, EnumHeaderRecords relatesTo, int low, int high, int mostCommon, String ruleClassname) {
		this.WKID = id;
		this.relatesTo = relatesTo;
		this.lowIndex = low;
		this.highIndex = high;
		this.mostCommon = mostCommon;
		this.ruleClassname = ruleClassname;
	}

	/** The counter of the classes of a type of road user; null when the system has no such classes. */
	SpecialClassificationCounter classifier(WKTypeClass type) {
		return null;
	}

	public SpecialClassificationCounter getWKTypeClassifier(WKTypeClass type) {
		return classifier(type);
	}

	/** The name written in files: the constant without its leading underscore. */
	public String getName() {
		return name().substring(1);
	}

	/** The header record the system is used in: TC, TS or TL. */
	public EnumHeaderRecords relatesTo() {
		return relatesTo;
	}

	public int getHighIndex() {
		return highIndex;
	}

	/** The most common class (the car class), or -1 when the system has none. */
	public int getMostCommon() {
		return mostCommon;
	}

	/** The class name of the classifier that applies the system's rules, or null when there is none. */
	public String getRuleClassname() {
		return ruleClassname;
	}

	/** Makes the T record the system relates to use this system. */
	public void set(TallyRecordsDef T) {
		ClassifiedDef def = relatesTo == EnumHeaderRecords.TC ? T.TC : relatesTo == EnumHeaderRecords.TS ? T.TS : T.TL;
		def.setAll(getName(), highIndex, lowIndex);
	}

	public static List<WKClassificationSystemName> getRelatesTo(EnumHeaderRecords rec) {
		List<WKClassificationSystemName> result = new ArrayList<>();
		for (WKClassificationSystemName w : values()) {
			if (w.relatesTo == rec) result.add(w);
		}
		return result;
	}

	/**
	 * The system of a name as written in files (case ignored), of its constant name, or of a synonym.
	 * @throws IllegalArgumentException when the name is not well known
	 */
	public static WKClassificationSystemName fromName(String name) {
		if (name != null) {
			String n = name.trim();
			for (WKClassificationSystemName w : values()) {
				if (w.getName().equalsIgnoreCase(n) || w.name().equalsIgnoreCase(n)) return w;
			}
			WKClassificationSystemName synonym = FORMAT_VERSION.getWKClassificationSystemNameSynonym(n);
			if (synonym != null) return synonym;
		}
		throw new IllegalArgumentException("Not a well-known classification system: " + name);
	}

	private static SpecialClassificationCounter range(WKTypeClass type, int from, int to) {
		int[] ids = new int[to - from + 1];
		for (int i = 0; i < ids.length; i++) ids[i] = from + i;
		return new MultiClassificationCounter(type, ids);
	}

	/** The Austroads classes: 1 and 2 light, 3 to 12 trucks (3 and 4 include buses). */
	private static SpecialClassificationCounter austroads(WKTypeClass type, int error, int motorcycle, int bicycle) {
		switch (type) {
		case motorized:
			return motorcycle > 0 ? new MultiClassificationCounter(type, new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, motorcycle }) : range(type, 1, 12);
		case truck: return range(type, 3, 12);
		case motorcycle: return motorcycle > 0 ? new SingleClassificationCounter(type, motorcycle) : null;
		case bicycle: return bicycle > 0 ? new SingleClassificationCounter(type, bicycle) : null;
		case error: return new SingleClassificationCounter(type, error);
		default: return null;
		}
	}
}
