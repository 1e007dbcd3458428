package solvedex.traffic.formats;

import solvedex.formats.units.EnumSpeedUnit;

/** The FU record: the system of units of the values in the file; metric unless set. */
public class UnitsUsed {
	public enum SystemOfUnits {
		metric(EnumSpeedUnit.kph), uscustomary(EnumSpeedUnit.mph);

		private final EnumSpeedUnit speed;

		SystemOfUnits(EnumSpeedUnit speed) {
			this.speed = speed;
		}

		public UnitsUsed createDefault() {
			UnitsUsed result = new UnitsUsed();
			set(result);
			return result;
		}

		public void set(UnitsUsed target) {
			target.system = this;
		}

		public boolean match(UnitsUsed units) {
			return units.system == this;
		}
	}

	private SystemOfUnits system = SystemOfUnits.metric;

	public SystemOfUnits getSystem() {
		return system;
	}

	/** The unit speeds are written in. */
	public EnumSpeedUnit getSpeed() {
		return system.speed;
	}

	public void copyFrom(UnitsUsed src) {
		system = src.system;
	}

	@Override
	public String toString() {
		return system.name();
	}

	/** Reads the text of the FU record. */
	public void read(String text) {
		system = SystemOfUnits.valueOf(text.trim());
	}
}
