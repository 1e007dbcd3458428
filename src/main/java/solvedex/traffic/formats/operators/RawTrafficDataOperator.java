package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;

/**
 * Changes a loaded traffic data file in place.
 */
public interface RawTrafficDataOperator {
	void operate(RawTrafficData data) throws Exception;
}
