/*
 * Turns one progress line of key=value fields into an OutputProgressLine by looking up frame, fps,
 * q, time and speed by name; fields that are not found stay at their defaults.
 */
package nortetec.ffmpeg;

public class CommandOutputParser {

	public static Object parseLine(String line) {
		return parseProgressLine(line);
	}

	public static OutputProgressLine parseProgressLine(String line) {
		OutputProgressLine pl = new OutputProgressLine();
		String frame = getPart(line, "frame");
		// Unlike speed, a non-numeric frame, fps or q throws NumberFormatException to the caller.
		if (frame != null) {
			pl.frame = Integer.parseInt(frame);
		}
		String fps = getPart(line, "fps");
		if (fps != null) {
			// fps is rounded to the nearest integer, e.g. 29.97 becomes 30.
			pl.fps = (int) Math.rint(Double.parseDouble(fps));
		}
		String q = getPart(line, "q");
		if (q != null) {
			pl.q = Double.parseDouble(q);
		}
		pl.time = getPart(line, "time");
		// Speed is read up to an x suffix, so 1.5x gives 1.5; a missing or unparsable value leaves
		// speed unset.
		try {
			String sp = getPart(line, "speed");
			int posX = sp.indexOf('x');
			if (posX > -1)
				pl.speed = Double.parseDouble(sp.substring(0, posX));
			else
				pl.speed = Double.parseDouble(sp);
		} catch (Exception e) {
		}
		return pl;
	}

	/**
	 * Takes the text after field= up to the next space, trimming padding, e.g. "frame=   25
	 * fps=30" gives 25.
	 */
	private static String getPart(String line, String field) {
		final String STARTING = field + '=';
		int pos1 = line.indexOf(STARTING);
		if (pos1 > -1) {
			line = line.substring(pos1 + STARTING.length()).trim();
			int pos2 = line.indexOf(' ');
			if (pos2 > -1) {
				return line.substring(0, pos2).trim();
			} else if (!line.isEmpty()) {
				// last field on the line
				return line;
			}
		}
		return null;
	}
}
