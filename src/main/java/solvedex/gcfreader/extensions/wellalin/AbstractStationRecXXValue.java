/*
 * Wraps one named numeric record on a station. Subclasses supply name(), and every read, write or
 * clear goes through the station's SE store under that key.
 */
package solvedex.gcfreader.extensions.wellalin;

import solvedex.traffic.formats.RawTrafficDataStation;

public abstract class AbstractStationRecXXValue {

	private final RawTrafficDataStation S;

	public AbstractStationRecXXValue(RawTrafficDataStation s) {
		S = s;
	}

	public int get() {
		Number n = getNumber();
		// A missing record reads as 0 here, while toString returns null for the same case.
		return n != null ? n.intValue() : 0;
	}

	public abstract String name();

	public Number getNumber() {
		return S.SE.getStationRecXXAsNumber(name());
	}

	public void clear() {
		S.SE.addStationRecXX(name(), null);
	}

	/**
	 * Null or empty text is stored as 0. Other text is parsed as a double and truncated, so "12.7"
	 * stores 12. Text that does not parse leaves the existing value unchanged, because the
	 * exception is swallowed.
	 */
	public void set(String number) {
		if(number == null || number.length() == 0)
			number = "0";

		try {
			set((int) Double.parseDouble(number));
		} catch (Exception ex) {
			;
		}
	}

	public void set(int count) {
		S.SE.addStationRecXX(name(), count);
	}

	public String toString() {
		Number n = getNumber();
		return n != null ? n.toString() : null;
	}

}
