/*
 * An ArrayList of SolveDexUser values that adds no members of its own.
 */
package solvedex.domod;

import java.util.ArrayList;

public class SolveDexUserList extends ArrayList<SolveDexUser> {
	private static final long serialVersionUID = 1L;
}
