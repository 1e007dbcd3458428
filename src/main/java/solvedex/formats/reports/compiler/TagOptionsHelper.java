package solvedex.formats.reports.compiler;

import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.ReportDisplayOptions;

/**
 * Builds display options for a report: the given attributes, with the title and axis titles taken
 * from the report where they are not set.
 */
public class TagOptionsHelper {
	public static ReportDisplayOptions setFromAttributes(GCFPubTagAttributeSet attributes, NumericReportData data) {
		GCFPubTagAttributeSet attr = new GCFPubTagAttributeSet(attributes);
		if (attr.getAttribute(AttributeEnum.title) == null)
			attr.setAttribute(AttributeEnum.title, data.title);
		if (attr.getAttribute(AttributeEnum.xaxis_title) == null)
			attr.setAttribute(AttributeEnum.xaxis_title, data.X.getTitle());
		if (attr.getAttribute(AttributeEnum.yaxis_title) == null)
			attr.setAttribute(AttributeEnum.yaxis_title, data.Y.getTitle());
		return new ReportDisplayOptions(attr);
	}
}
