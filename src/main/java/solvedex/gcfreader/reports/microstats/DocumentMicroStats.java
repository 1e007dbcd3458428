/*
 * Builds an HTML table documenting the micro-stat tag names. Each enum constant gets one row, with
 * its name as the header cell and its properties as a bullet list.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.domod.HTMLTablePrinter;

public class DocumentMicroStats {

	public String getHTMLMicroStatTag() {
		StringBuilder sb=new StringBuilder();
		HTMLTablePrinter p=new HTMLTablePrinter(sb);
		p.startTable(null,null);
		HTMLTablePrinter.HTMLRowContainerPrinter body=p.startBody(null,null);
		for (MicroStatTagNameEnum e: MicroStatTagNameEnum.values()) {
			addRow(e,body.startRow(null,null));
		}
		// The body is closed before the table, so the closing tags nest in the order they were
		// opened.
		body.close();
		p.close();
		return sb.toString();
	}

	private void addRow(MicroStatTagNameEnum e,HTMLTablePrinter.HTMLRowPrinter TR) {
		TR.addTH(e.name());
		TR.addTD(getProperties(e.getProperties()));
		TR.close();
	}
	private String getProperties(String[] props) {
		StringBuilder sb=new StringBuilder("<ul>");
		for (String s: props) {
			sb.append("<li>");
			sb.append(s);
			sb.append("</li>");
		}
		sb.append("</ul>");
		return sb.toString();
	}


}
