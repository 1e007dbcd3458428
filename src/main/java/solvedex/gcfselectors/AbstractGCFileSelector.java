package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

import java.util.function.Predicate;

/**
 * Selects traffic data files by matching them against a set of conditions.
 */

public abstract class AbstractGCFileSelector
	implements Predicate<RawTrafficDataPlusFilenameAndTags> 
{
	/**
	 * Never null; a null id becomes "".
	 */
	public final String ID;
	protected AbstractGCFileSelector(String id) {
		ID = (id != null ? id : "");
	}
	
	public String toString() {
		return ID;
	}
	
	/**
	 * When true, test combines conditions with OR; otherwise with AND.
	 */
	public boolean use_or_and = false;

	private String title;
	public String getTitle() {
		return title;
	}

	public void setTitle(final String value) {
		this.title = value;
	}
	
	/** Determine whether this RawTrafficData matches this GCSelector's
	 * specifications.  The underlying conditions are combined either with
	 * "AND" (default) or, when use_or_and is set, with "OR".
	 */
	public final boolean test(final RawTrafficDataPlusFilenameAndTags input) {
		// The choice is read on each call, so changing use_or_and later alters the next result.
		if(use_or_and) {
			return matchesOR(input);
		}
		else {
			return matchesAND(input);
		}
	}
	
	public abstract boolean matchesAND(final RawTrafficDataPlusFilenameAndTags input);
	public abstract boolean matchesOR(final RawTrafficDataPlusFilenameAndTags input);	
	
	/**
	 * Copies settings from another selector; the type check is left to implementations.
	 */
	public abstract void copyFrom(final AbstractGCFileSelector other);
}
