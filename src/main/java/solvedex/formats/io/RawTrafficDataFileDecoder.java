package solvedex.formats.io;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.function.Consumer;

/** Reads a traffic data file into a RawTrafficData. */
public abstract class RawTrafficDataFileDecoder {

	/** What a decoder keeps of a file. */
	public static class Options {
		/** false to read the header only */
		private boolean addBody = true;
		public boolean addObservations = true;
		public boolean addTallies = true;
		public boolean addMonitoringEvents = true;
		/** Applied to each vehicle as it is read, before it is kept; null for none. */
		public Consumer<VehicleRec> observationRule;

		public void setAddBody(boolean value) {
			addBody = value;
		}

		public boolean isAddBody() {
			return addBody;
		}
	}

	public final Options options = new Options();

	/** Reads the file into target, adding to what target holds. */
	public abstract RawTrafficDataRecordSummary load(File file, RawTrafficData target) throws Exception;
}
