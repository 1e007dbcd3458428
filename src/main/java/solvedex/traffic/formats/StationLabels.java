package solvedex.traffic.formats;

/** The SL records: labels of the station, its directions and channels. */
public class StationLabels {
	public static class StationLabelRec {
		public int ElementID;
	}
	public static class LabelSetForElement {
	}
	public static class OtherSystemIDLabelTextValue {
	}
}
