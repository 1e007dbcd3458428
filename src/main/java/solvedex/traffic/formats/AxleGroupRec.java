package solvedex.traffic.formats;

import java.util.List;

/** A group of adjacent axles of a vehicle, for example a tandem. */
public class AxleGroupRec {

	/** Group types as used in weigh-in-motion calibration. */
	public enum AGRecType {
		SINGLE_STEER, SINGLE_NONSTEER, SINGLE_DUAL, TANDEM_SINGLE_STEER, TANDEM_DUAL, TRI_DUAL, QUAD_DUAL;

		/**
		 * The usual type of a group from its place and size: the first group is the steer group,
		 * later single axles are taken to carry dual tyres.
		 */
		/** The group type ID: 1 for the first type, 0 for none. */
		public int getID() {
			return ordinal() + 1;
		}

		public static AGRecType fromID(int id) {
			return id > 0 && id <= values().length ? values()[id - 1] : null;
		}

		public static AGRecType from(int groupIndex, int naxles) {
			switch (naxles) {
			case 1: return groupIndex == 0 ? SINGLE_STEER : SINGLE_DUAL;
			case 2: return groupIndex == 0 ? TANDEM_SINGLE_STEER : TANDEM_DUAL;
			case 3: return TRI_DUAL;
			case 4: return QUAD_DUAL;
			default: return null;
			}
		}
	}

	/** The axles of the group (the same AxleRec objects as the vehicle's). */
	public final List<AxleRec> axlesInGroup;
	public final int naxles;
	private AGRecType type;
	/** Group mass when given directly (VG records); 0 means the sum of the axle masses is used. */
	public double gmassKg;

	public AxleGroupRec(List<AxleRec> axlesInGroup, AGRecType type) {
		this.axlesInGroup = axlesInGroup;
		this.naxles = axlesInGroup.size();
		this.type = type;
	}

	public int naxles() {
		return axlesInGroup.size();
	}

	public double massKg() {
		if (gmassKg > 0) return gmassKg;
		double result = 0;
		for (AxleRec a : axlesInGroup) result += a.amassKg;
		return result;
	}

	/** ID of the group type, 0 when not known. */
	public int groupTypeID() {
		return type != null ? type.getID() : 0;
	}

	public AGRecType getAxleGroupType() {
		return type;
	}

	public void setAxleGroupType(AGRecType type) {
		this.type = type;
	}
}
