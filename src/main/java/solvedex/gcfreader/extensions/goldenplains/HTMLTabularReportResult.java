/*
 * Builds HTML table-row markup in a StringBuilder, and toString returns everything appended so
 * far. A style set with setCurrentStyle becomes the class attribute of each following row until it
 * is cleared.
 */
package solvedex.gcfreader.extensions.goldenplains;

public class HTMLTabularReportResult {

	final StringBuilder result = new StringBuilder();

	private String currentStyle = null;

	public void setCurrentStyle(final String value) {
		this.currentStyle = value;
	}

	public void clearCurrentStyle() {
		this.setCurrentStyle(null);
	}

	@Override
	public String toString() {
		return result.toString();
	}

	/**
	 * The first value becomes a th header cell and the rest become td cells. The closing tr tag is
	 * written in a finally block, so the row is closed even if a value's toString throws.
	 */
	public void appendRow(final Object... TD) {
		result.append("<tr");
		if (this.currentStyle != null) {
			result.append(" class=\"");
			result.append(this.currentStyle);
			result.append('"');
		};
		result.append('>');
		try {
			int i = 0;
			for (Object o : TD) {
				if (i == 0)
					this.appendTH(o);
				else
					this.appendTD(o);
				i++;
			}
		}
		finally {
			result.append("</tr>");
		}
	}

	public void appendTD(final Object value) {
		this.appendTD(value, null);
	}

	public void appendTD(final Object value, final String title) {
		result.append("<td");
		if (title != null) {
			result.append(" title=\"");
			result.append(title);
			result.append('"');
		};
		result.append('>');

		// A null value returns early, but the finally block still closes the tag, which leaves an
		// empty cell.
		try {
			if (value == null)
				return;
			result.append(value.toString());
		}
		finally {
			result.append("</td>");
		}
	}

	public void appendTH(final Object value) {
		result.append("<th>");
		try {
			if (value == null)
				return;
			result.append(value.toString());
		}
		finally {
			result.append("</th>");
		}
	}
}
