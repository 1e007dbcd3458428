/*
 * Collects the name=value lines at the top of a stored factors file into fields. Unknown names are
 * ignored, and numeric values go through Integer.parseInt, so a bad number throws
 * NumberFormatException.
 */
package solvedex.gcfreader.length2typeclass;

import solvedex.traffic.formats.RawFmtUtils;

public class HeaderLines {
	int version;
	int tables;
	int maxclass;
	int numMeters;
	String name = null;
	
	protected void set(String line) {
		String[] nv = nameValue(line);
		if(nv[0].equals("name")) {
			name = nv[1];
		}
		if(nv[0].equals("version")) {
			version = Integer.parseInt(nv[1]);
		} else if(nv[0].equals("tables")) {
			tables = Integer.parseInt(nv[1]);
		} else if(nv[0].equals("maxclass")) {
			maxclass = Integer.parseInt(nv[1]);
		} else if(nv[0].equals("meters")) {
			numMeters = Integer.parseInt(nv[1]);
		}
	}
	
	private String[] nameValue(String line) {
		return RawFmtUtils.split(line, '=');		
	}
}
