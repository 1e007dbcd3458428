package solvedex.formats.reports.numeric;

import com.wellalin.trafficsensors2.DetectionCluster;

import solvedex.formats.reports.NumericReportData;

import java.util.function.Consumer;

/**
 * Receives the detection clusters of a detector file and builds one report from them.
 */
public interface DetectionClusterReceiverWithReport extends Consumer<DetectionCluster> {
	NumericReportData getResult();
}
