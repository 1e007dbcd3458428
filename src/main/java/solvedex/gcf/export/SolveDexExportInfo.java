package solvedex.gcf.export;

/** Describes an export of a SolveDexExportFactory. */
public class SolveDexExportInfo {
	public String description;
	public String ext;
	/** The meaning of the parts of the init parameter, e.g. "template|minSpeedKph|maxSpeedKph" */
	public String initParamMeaning;
}
