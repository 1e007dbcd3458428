package solvedex.formats.reports;

/**
 * The name of a text report; the class of that name in solvedex.formats.reports.text builds it.
 */
public class TextReportID {
	public static final String PACKAGE = "solvedex.formats.reports.text";
	private final String name;

	public TextReportID(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	public String getTitle() {
		return new NumericReportID.Dimension(name).getTitle();
	}

	/** A new instance of the report class, or null when there is none. */
	public TextReportFragment create() {
		try {
			Object result = Class.forName(PACKAGE + "." + name).getConstructor().newInstance();
			return result instanceof TextReportFragment ? (TextReportFragment) result : null;
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
