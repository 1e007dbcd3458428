package solvedex.domod;

import java.util.function.Consumer;

/**
 * Collects the lines given to it; toString gives them trimmed and joined by new lines.
 */
public class SingleStringConsumer implements Consumer<String> {
	private final StringBuilder text = new StringBuilder();
	private String firstLine;

	@Override
	public void accept(String line) {
		if (line == null) return;
		if (firstLine == null && !line.trim().isEmpty()) firstLine = line.trim();
		if (text.length() > 0) text.append('\n');
		text.append(line);
	}

	/**
	 * @return the first line that is not blank, or null
	 */
	public String getFirstLine() {
		return firstLine;
	}

	@Override
	public String toString() {
		return text.toString().trim();
	}
}
