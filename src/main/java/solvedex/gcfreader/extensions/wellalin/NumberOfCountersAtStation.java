/*
 * Reads and writes a station's counter-count value through the inherited get, getNumber and set of
 * AbstractStationRecXXValue, under the key returned by name().
 */
package solvedex.gcfreader.extensions.wellalin;

import solvedex.traffic.formats.RawTrafficDataStation;

/** 
 * Station value holding the number of counters used at the site, stored under "tsproc_stlayout".
 */
public class NumberOfCountersAtStation extends AbstractStationRecXXValue {

	public NumberOfCountersAtStation(RawTrafficDataStation station) {
		super(station);
	}
	
	@Override
	public String name() {
		return ClientIdentifiers.ClientIdentifiersEnum.tsproc_stlayout.name();
	}

	/** @return the number of counters */
	static public int get(RawTrafficDataStation station) {
		NumberOfCountersAtStation result = new NumberOfCountersAtStation(station);
		return result.get();
	}

	static public boolean setIfGreaterThan1(RawTrafficDataStation station, int count) {
		NumberOfCountersAtStation target = new NumberOfCountersAtStation(station);
		Number current = target.getNumber();
		// Net effect: with no current value and a count of 0 or less, it stores 0 and returns
		// false; in every other case it stores count and returns true, e.g. current null and count
		// 1 stores 1.
		if (current != null && current.longValue() != 0 || count <= 0) {
			if (current == null && count <= 1) {
				target.set(0);
				return false;
			}
			target.set(count);
			return true;
		}
		target.set(count);
		return true;
	}

	static public boolean copyIfGreaterThan1(RawTrafficDataStation source, RawTrafficDataStation dest) {
		NumberOfCountersAtStation sourceCounter = new NumberOfCountersAtStation(source);
		// The source value goes through the same rules, so a source reading 0 sets dest to 0
		// whenever dest already holds a value.
		int count = sourceCounter.get();
		return setIfGreaterThan1(dest, count);
	}
	
}
