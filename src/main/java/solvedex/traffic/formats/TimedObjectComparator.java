/*
 * Orders TimedObject values by their millisecond time stamps, ascending or descending as chosen at
 * construction; sort applies a new such comparator to a list in place.
 */
package solvedex.traffic.formats;

import java.util.Comparator;
import java.util.List;

public class TimedObjectComparator implements Comparator<TimedObject> {
	private final boolean asc;

	public TimedObjectComparator(boolean asc) {
		this.asc = asc;
	}

	@Override
	public int compare(TimedObject a, TimedObject b) {
		return asc ? Long.compare(a.getTime(), b.getTime()) : Long.compare(b.getTime(), a.getTime());
	}

	public static void sort(List<? extends TimedObject> list, boolean asc) {
		list.sort(new TimedObjectComparator(asc));
	}
}
