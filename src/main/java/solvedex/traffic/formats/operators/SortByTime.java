/*
 * Sorts each of the three record lists of the data on its own, in place. The static sort applies
 * TimedObjectComparator, with the flag true, to any list of timed objects.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.TimedObjectComparator;

import java.util.List;

/**
 * Puts vehicles, tallies and monitoring events in time order, earliest first.
 */
public class SortByTime implements RawTrafficDataOperator {

	public static void sort(List<? extends TimedObject> list) {
		TimedObjectComparator.sort(list, true);
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		data.sortObservations();
		data.sortTallies();
		data.sortMonitoringEvents();
	}
}
