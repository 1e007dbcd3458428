package solvedex.domod;

import java.util.ArrayList;
import java.util.Comparator;

public class SolveDexOrganizationList extends ArrayList<SolveDexOrganization> {
	private static final long serialVersionUID = 1L;

	/**
	 * @return the index of the first organisation with this name, ignoring case, or -1
	 */
	public int getIndexOfName(String name) {
		if (name == null) return -1;
		for (int i = 0; i < size(); i++) {
			if (name.equalsIgnoreCase(get(i).getName())) return i;
		}
		return -1;
	}

	/**
	 * Sorts by name ignoring case; organisations without a name go last.
	 */
	public void sortByName() {
		sort(Comparator.comparing(SolveDexOrganization::getName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
	}
}
