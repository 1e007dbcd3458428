/*
 * Writes detection-cluster performance rows as an HTML page. The constructor emits the document
 * head, a stylesheet, and an opening table with its header row. The base class then streams one
 * row per accepted cluster, and doClose ends the table and page after the base has printed the
 * totals row. HTMLRowBuilder adapts the base class's row calls to an HTMLTablePrinter that writes
 * into a StringBuilder, which RowBuilder.toString reads back. The static toString builds a
 * separate one-row table for a single cluster.
 */
package com.wellalin.trafficsensors2.io;

import com.wellalin.trafficsensors2.DetectionCluster;

import solvedex.domod.HTMLTablePrinter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.function.Predicate;

public class DetectionClusterPerformanceHTMLPrinter extends DetectionClusterPerformancePrinter {

	public DetectionClusterPerformanceHTMLPrinter(File toFile, Predicate<DetectionCluster> filter, boolean metricOrUSC) throws FileNotFoundException {
		super(toFile, filter, metricOrUSC);
		out.println("<!DOCTYPE html>");
		out.println("<html>");
		out.println("<head>");
		out.println("<style>");
		out.println("  .line2 {");
		out.println("    font-family: Verdana;");
		out.println("    font-size: 12px;");
		out.println("    border-collapse: collapse;");
		out.println("  }");
		out.println("  .line2 th {");
		out.println("    border-right: thin silver solid;");
		out.println("    border-bottom: thin silver solid;");
		out.println("  }");
		out.println("  .line2 td {");
		out.println("    border-right: thin silver solid;");
		out.println("    text-align: right;");
		out.println("    padding: 3px;");
		out.println("  }");
		// The totals and perfect classes match the row class names the base passes to startRow:
		// totals for the final row, perfect for clusters whose isPerfect is true.
		out.println("  .totals td {");
		out.println("    background-color: #B0B0B0;");
		out.println("    font-weight: bold;");
		out.println("  }");
		out.println("  .perfect td {");
		out.println("    background-color: #B0FFB0;");
		out.println("  }");
		out.println("</style>");
		out.println("</head>");
		out.println("<body>");
		{
			StringBuilder sb = new StringBuilder();
			sb.append("<table class=\"line2\">");
			appendStartTable(sb, metricOrUSC);
			out.println(sb.toString());
		}
	}
	static class HTMLRowBuilder extends DetectionClusterPerformancePrinter.RowBuilder {
		HTMLTablePrinter tb;
		/**
		 * Set only by startRow, so startRow must precede any appendTD or appendTHs call, and
		 * endRow closes that same row.
		 */
		HTMLTablePrinter.HTMLRowPrinter rowWriter;
		HTMLRowBuilder(StringBuilder s) {
			super(s);
			tb = new HTMLTablePrinter(s);
		}
		HTMLRowBuilder() {
			this(new StringBuilder());
		}
		@Override
		public void appendTD(long value) {
			appendTD(value, null);
		}
		@Override
		public void appendTD(long value, String className) {
			rowWriter.addTD(null, className, value, null);
		}
		@Override
		public void appendTD(String value) {
			appendTD(value, null);
		}
		private void appendTD(String value, String className) {
			rowWriter.addTD(null, className, value, null);
		}
		private void appendTH(Object value) {
			rowWriter.addTH(value);
		}
		@Override
		public void appendTHs(String...ths) {
			for (String th : ths)
				appendTH(th);
		}
		@Override
		public void startRow(String className) {
			rowWriter = tb.startRow(null, className);
		}
		@Override
		public void endRow() {
			rowWriter.close();
		}
	}
	public static String toString(DetectionCluster cluster, boolean metricOrUSC) {
		StringBuilder sbTable = new StringBuilder();
		sbTable.append("<table class=\"line2\">");
		appendStartTable(sbTable, metricOrUSC);
		// The row builder writes into sbTable itself, so rb.toString below returns the opening
		// tag, header row, cluster row and the closing tag appended after them.
		RowBuilder rb = new HTMLRowBuilder(sbTable);
		appendRow(rb, cluster, metricOrUSC);
		sbTable.append("</table>");
		return rb.toString();
	}
	private static void appendStartTable(StringBuilder sb, boolean metricOrUSC) {
		RowBuilder rb = new HTMLRowBuilder(sb);
		appendStartTable(rb, metricOrUSC);
	}
	@Override
	protected RowBuilder newRowBuilder() {
		return new HTMLRowBuilder();
	}
	@Override
	public void doClose() {
		out.println("</table>");
		out.println("</body>");
		out.println("</html>");
	}
}
