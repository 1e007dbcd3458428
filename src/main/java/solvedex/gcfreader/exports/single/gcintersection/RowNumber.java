/*
 * Marks a time slot as AM or PM and carries an assigned ID. Ordering compares time only, so the ID
 * and the period never affect sorting.
 */
package solvedex.gcfreader.exports.single.gcintersection;

public class RowNumber implements Comparable<RowNumber> {
	
	public final long time;
	public final boolean isAM_or_PM;
	public int ID;
	
	/**
	 * A null time throws NullPointerException when it is unboxed.
	 */
	public RowNumber (Long time, boolean isAM_or_PM) {
		this.time = time;
		this.isAM_or_PM = isAM_or_PM;
		}
	
	@Override
	public int compareTo (RowNumber o) {
		return Long.compare(time, o.time);
		}
	
	@Override
	public String toString() {
		return Integer.toString(ID) + " " + time + " " + (isAM_or_PM?"AM":"PM");
		}
	}
