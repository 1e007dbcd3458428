/*
 * A serializable list of project documents, as filled by the GeoJSON converter.
 */
package solvedex.domod;

import java.util.ArrayList;

public class SolveDexProjectFileList extends ArrayList<SolveDexProjectFile> {
	private static final long serialVersionUID = 1L;
}
