/*
 * Turns the detections of a raw traffic file into vehicle clusters with the detection to vehicle
 * algorithm and passes each cluster to report receivers. A single report stores its computation
 * options in doInit, and doCreate then builds the receiver, sets up the algorithm from those
 * options, pushes all observations and returns the receiver's result. setOpts and applyOpts move
 * detector settings through fragment properties under the shared key constants.
 * ListOfDetectionClusterReceivers fills several detector reports in one pass: add reports first,
 * then call load, then read each result.
 */
package solvedex.formats.reports.numeric;

import com.wellalin.trafficsensors2.DetectionCluster;
import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions;
import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmEventReceiver;
import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmOptions;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.NumericReportID;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Base of the reports computed from the detections of a two-detector file: the detections are
 * grouped into clusters by the detection to vehicle algorithm and each cluster goes to the
 * report's receiver.
 */
public abstract class AbstractDetectorReport implements NumericReportFragment {
	/**
	 * These keys are both written by setOpts and read by applyOpts, so both sides must use the
	 * same names.
	 */
	static final String SPACING = "detectorspacing", LOCKOUT_A = "lockouta", LOCKOUT_B = "lockoutb", DELAY_A = "delaya", DELAY_B = "delayb";

	private FragmentComputationOptions opts;

	public abstract DetectionClusterReceiverWithReport createReceiver(RawTrafficDataFilename fileName, RawTrafficDataHeader header);

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		// doCreate reads these options later, so doInit has to run first; if none were given, the
		// algorithm keeps its own defaults.
		this.opts = computationOptions;
		return detector_timing.canUse(data);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		// The receiver is created before the algorithm because the algorithm takes it as the
		// target of its clusters.
		DetectionClusterReceiverWithReport receiver = createReceiver(fileName, data.header);
		DetectionToVehicleAlgorithmEventReceiver algorithm = new DetectionToVehicleAlgorithmEventReceiver(receiver);
		applyOpts(opts, algorithm.getOptions());
		push(algorithm, data);
		return receiver.getResult();
	}

	private static void push(DetectionToVehicleAlgorithmEventReceiver algorithm, RawTrafficData data) {
		try {
			algorithm.pushAll(data.observations(), null);
		} finally {
			// The algorithm is closed even when pushAll throws, so the exception still propagates
			// after the close.
			algorithm.close();
		}
	}

	/**
	 * Stores the detector settings of the conversion options in the report options.
	 */
	public static void setOpts(DetectionToVehicleAlgorithmConversionOptions conversion, FragmentComputationOptions opts) {
		opts.setFragmentProperty(SPACING, conversion.DetectorSpacing);
		opts.setFragmentProperty(LOCKOUT_A, conversion.getALockoutTime());
		opts.setFragmentProperty(LOCKOUT_B, conversion.getBLockoutTime());
		opts.setFragmentProperty(DELAY_A, conversion.getADelayTime());
		opts.setFragmentProperty(DELAY_B, conversion.getBDelayTime());
		// The QC settings are copied into a temporary map, and each entry then becomes a fragment
		// property under its own name.
		Map<String, Object> qc = new HashMap<>();
		conversion.QC.setTo(qc);
		for (Map.Entry<String, Object> e : qc.entrySet())
			opts.setFragmentProperty(e.getKey(), e.getValue());
	}

	/**
	 * Sets the algorithm from the report options; settings that are not there keep their value.
	 */
	public static void applyOpts(FragmentComputationOptions opts, DetectionToVehicleAlgorithmOptions target) {
		if (opts == null)
			return;
		// Each setting is read with the algorithm's current value as the default, so a key missing
		// from the options leaves that setting unchanged.
		target.SPACING.set(opts.getFragmentProperty(SPACING).asDouble(target.SPACING.getAsDouble()));
		// The current lockout value is cast to int to serve as the default.
		target.LOCKOUT_A = opts.getFragmentProperty(LOCKOUT_A).asInt((int) target.LOCKOUT_A);
		target.LOCKOUT_B = opts.getFragmentProperty(LOCKOUT_B).asInt((int) target.LOCKOUT_B);
		target.SIGNAL_DELAY.set(opts.getFragmentProperty(DELAY_A).asInt(target.SIGNAL_DELAY.get(true)),
				opts.getFragmentProperty(DELAY_B).asInt(target.SIGNAL_DELAY.get(false)));
		target.QC.setFrom(opts);
	}

	/**
	 * Several detector reports filled in one pass over the detections of a file.
	 */
	public static class ListOfDetectionClusterReceivers implements Consumer<DetectionCluster> {
		private final RawTrafficDataFilename fileName;
		private final RawTrafficData data;
		private final DetectionToVehicleAlgorithmConversionOptions conversion;
		private final Map<String, DetectionClusterReceiverWithReport> receivers = new HashMap<>();
		private final List<DetectionClusterReceiverWithReport> list = new ArrayList<>();

		public ListOfDetectionClusterReceivers(RawTrafficDataFilename fileName, RawTrafficData data, DetectionToVehicleAlgorithmConversionOptions conversion) {
			this.fileName = fileName;
			this.data = data;
			this.conversion = conversion;
		}

		/** Adds the detector report of that key; other reports are not added. */
		public boolean addReport(String reportKey) {
			NumericReportFragment report = new NumericReportID(reportKey).create();
			// A key that does not create a detector report returns false, and nothing is stored
			// for it.
			if (!(report instanceof AbstractDetectorReport))
				return false;
			DetectionClusterReceiverWithReport r = ((AbstractDetectorReport) report).createReceiver(fileName, data.header);
			// If the same key is added twice, the list holds both receivers and both get the
			// clusters, but the map keeps only the later one for get.
			receivers.put(reportKey, r);
			list.add(r);
			return true;
		}

		@Override
		public void accept(DetectionCluster cluster) {
			// Clusters go to the receivers in the order their reports were added.
			for (DetectionClusterReceiverWithReport r : list)
				r.accept(cluster);
		}

		public void load() {
			DetectionToVehicleAlgorithmEventReceiver algorithm = new DetectionToVehicleAlgorithmEventReceiver(this);
			// Without conversion options the algorithm runs with its own defaults. With them, the
			// options go through the same fragment properties a single report would use.
			if (conversion != null) {
				FragmentComputationOptions opts = new FragmentComputationOptions(null);
				setOpts(conversion, opts);
				applyOpts(opts, algorithm.getOptions());
			}
			push(algorithm, data);
		}

		public NumericReportData get(String reportKey) {
			DetectionClusterReceiverWithReport r = receivers.get(reportKey);
			// Returns null for a key that was never added; results are complete only after load
			// has run.
			return r == null ? null : r.getResult();
		}
	}
}
