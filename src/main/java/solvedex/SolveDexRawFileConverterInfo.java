package solvedex;

/**
 * What a set of converters is: its description and version.
 */
public class SolveDexRawFileConverterInfo {
	public final String description;
	public final String version;

	public SolveDexRawFileConverterInfo(String description, String version) {
		this.description = description;
		this.version = version;
	}

	@Override
	public String toString() {
		return description + " [" + version + "]";
	}
}
