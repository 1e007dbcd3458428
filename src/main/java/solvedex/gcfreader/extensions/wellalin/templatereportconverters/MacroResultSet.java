/*
 * One loaded result: its directory, its parsed property files and its location list. Ordering
 * compares result descriptions, so sorting needs every description non-null.
 */
package solvedex.gcfreader.extensions.wellalin.templatereportconverters;

import java.io.File;
import java.util.List;

public class MacroResultSet implements Comparable<MacroResultSet>  {
	public InfoProps infoProps;
	public List<LocProps> locsProps;
	public ResultProps resultProps;
	public File dir;
	@Override public int compareTo(MacroResultSet o) {
		return this.resultProps.description.compareTo(o.resultProps.description);
	}

}
