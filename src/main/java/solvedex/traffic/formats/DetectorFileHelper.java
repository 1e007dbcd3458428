package solvedex.traffic.formats;

/**
 * Tells whether a file holds raw detections (each record is a detector firing: a time and a
 * channel) rather than vehicles or tallies.
 */
public class DetectorFileHelper {
	private final RawTrafficDataHeader header;

	public DetectorFileHelper(RawTrafficDataHeader header) {
		this.header = header;
	}

	/** @return true for a detector file with two detectors (channels), such as a pair of tubes */
	public boolean has2Detectors() {
		return header.S.getNumberOfChannels() == 2 && !header.T.isRecording()
				&& !header.VV.contains(VehicleFieldsEnum.naxles) && !header.VV.contains(VehicleFieldsEnum.speed);
	}
}
