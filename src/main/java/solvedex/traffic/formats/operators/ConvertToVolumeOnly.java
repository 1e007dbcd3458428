/*
 * Strips the class information from both the header and the vehicles so only counts remain.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/**
 * Drops the vehicle classes (TC) and length classes (TL), keeping the volumes.
 */
public class ConvertToVolumeOnly implements RawTrafficDataOperator {

	@Override
	public void operate(RawTrafficData data) throws Exception {
		data.header.T.TC.clear();
		data.header.T.TL.clear();
		data.header.VV.removeField(VehicleFieldsEnum.vclass);
		data.header.VV.removeField(VehicleFieldsEnum.vclassl);
		// Each vehicle's type class and length class are zeroed, so no class values remain on
		// records whose header fields were removed.
		for (VehicleRec v : data.observations()) {
			v.setTCValue(0);
			v.otherClassifications.vclassLength = 0;
		}
	}
}
