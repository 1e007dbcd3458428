package solvedex.formats.reports.compiler;

/**
 * Properties of a published book of reports.
 */
public class GCFBookProperties {
	public enum WKProps {
		title, user_name, copyright;
	}
}
