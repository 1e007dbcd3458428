package solvedex.formats.reports;

import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;

/**
 * How a report is shown: its display attributes.
 */
public class ReportDisplayOptions {
	public final GCFPubTagAttributeSet attr;

	/** Null gives an empty attribute set. */
	public ReportDisplayOptions(GCFPubTagAttributeSet attr) {
		this.attr = attr != null ? attr : new GCFPubTagAttributeSet();
	}

	public AxisOptions XAxis() {
		return new AxisOptions(attr.getAttribute(AttributeEnum.xaxis_title));
	}

	public static class AxisOptions {
		private final String title;

		AxisOptions(String title) {
			this.title = title;
		}

		public String title() {
			return title;
		}
	}
}
