/*
 * Bundles an id, a description, an optional channel layout and a list of report IDs, exposed
 * through IdDesc; the protected constructor is used by the loader in the same package.
 */
package solvedex.gcfreader.config;

import solvedex.domod.WKChannelLayoutEnum;
import solvedex.traffic.formats.IdDesc;

public class StandardReportPerspective implements IdDesc {
	private final String text;
	public final WKChannelLayoutEnum wklayout;
	private final String id;
	private final String[] reportids;

	protected StandardReportPerspective(String id, String text, WKChannelLayoutEnum layout, String[] reportIDs) {
		this.id = id;
		this.wklayout = layout;
		this.text = text;
		this.reportids = reportIDs;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getDescription() {
		return text;
	}

	public String[] getReportIDs() {
		// Returns the stored array itself, so a caller's changes show through.
		return reportids;
	}

	@Override
	public String toString() {
		// With a layout, its code is put in front, as in "<code> Title"; without one, the text
		// stands alone.
		if (wklayout != null) {
			return wklayout.code + " " + text;
		} else {
			return text;
		}
	}
}
