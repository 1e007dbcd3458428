package solvedex.formats.reports;

/**
 * Gives the label of an axis interval.
 */
public interface CountValueFormat {
	String getLabel(int intervalID, Number value);
}
