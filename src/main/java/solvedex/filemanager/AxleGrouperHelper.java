package solvedex.filemanager;

import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

public class AxleGrouperHelper {

	/**
	 * One shared grouper instance used for every vehicle.
	 */
	public static final SpacingAxleGrouper defaultGrouper = new SpacingAxleGrouper(2.1, 3.2, 2.8);

	/**
	 * Groups the axles of vehicles that have no axle groups yet; existing groups are kept.
	 */
	public static void reGroup(RawTrafficData data) {
		// Returns immediately unless the header says axles are being recorded.
		if (!data.header.VA.isRecording()) {
			return;
		}
		for (VehicleRec v : data.observations()) {
			if (v.ngroups == 0) {
				defaultGrouper.accept(v);
			}
		}
	}

}
