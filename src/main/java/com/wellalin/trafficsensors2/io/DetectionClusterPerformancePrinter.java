/*
 * Turns each accepted detection cluster into one table row of performance figures and keeps
 * running totals that close prints as a final row. accept applies the optional filter, takes a
 * fresh RowBuilder from the subclass, fills it with appendRow and prints its text. close prints
 * the totals row, lets the subclass finish with doClose, then flushes and closes the writer. Only
 * the markup comes from the RowBuilder subclass; appendStartTable, appendRow and toTotals each
 * emit the same 21 columns in the same order, so a column added to one must be added to all three.
 */
package com.wellalin.trafficsensors2.io;

import com.wellalin.trafficsensors2.DetectionCluster;
import com.wellalin.trafficsensors2.DetectionClusterQC;

import solvedex.domod.DecimalFormatEnum;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public abstract class DetectionClusterPerformancePrinter implements Consumer<DetectionCluster>, Closeable {
	protected final PrintWriter out;
	private final Predicate<DetectionCluster> filter;
	private final DetectionClusterTotals totals = new DetectionClusterTotals();
	/**
	 * True selects Kph and mm, false selects Mph and inches; the constructor always overwrites
	 * this default.
	 */
	private boolean metricOrUSC = true;
	protected DetectionClusterPerformancePrinter(File toFile, Predicate<DetectionCluster> filter, boolean metricOrUSC) throws FileNotFoundException {
		this.filter = filter;
		this.metricOrUSC = metricOrUSC;
		out = new PrintWriter(toFile);
	}
	/**
	 * Layer to print only matching DetectionClusters.
	 */
	@Override
	public final void accept(DetectionCluster cluster) {
		// A null filter accepts every cluster; rejected clusters are neither printed nor added to
		// the totals.
		if (filter != null)
			if (!filter.test(cluster))
				return;

		RowBuilder rb = newRowBuilder();
		appendRow(rb, cluster, metricOrUSC);
		out.println(rb.toString());
		totals.add(cluster);
	}

	protected static void appendRow(RowBuilder rb, DetectionCluster cluster, boolean metricOrUSC) {
		ToIntFunction<DetectionCluster> qc = new DetectionClusterQC();

		rb.startRow(cluster.isPerfect()?"perfect":null);
		rb.appendTD(cluster.ID);
		rb.appendTD(RawFmtUtils.ISO8601_TIMEONLY_format(cluster.firstTime()));
		// A null argument resolves to the String overload, so this fills the Headway column with
		// no value.
		rb.appendTD(null);
		// Speed goes in the plus column for a positive direction and in the minus column
		// otherwise, so exactly one of columns 4 and 5 gets a value.
		if (cluster.isDirectionPositive()) {
			if (metricOrUSC)
				rb.appendTD(cluster.speedKphAsInt());
			else
				rb.appendTD(cluster.speedMphAsInt());
			rb.appendTD(null);
		} else {
			rb.appendTD(null);
			if (metricOrUSC)
				rb.appendTD(cluster.speedKphAsInt());
			else
				rb.appendTD(cluster.speedMphAsInt());
		}
		if (metricOrUSC)
			rb.appendTD(cluster.wbaseMM());
		else
			rb.appendTD(cluster.wbaseIn());
		rb.appendTD(cluster.totalTime());
		// Only exactly two axles go in the 2 Ax column; for example a 3-axle cluster leaves column
		// 8 empty and puts 3 in column 9.
		if (cluster.naxles() == 2) {
			rb.appendTD(cluster.naxles());
			rb.appendTD(null);
		} else {
			rb.appendTD(null);
			rb.appendTD(cluster.naxles());
		}
		if (metricOrUSC)
			rb.appendTD(cluster.maxSpacingMM());
		else
			rb.appendTD(cluster.maxSpacingIn());
		rb.appendTD(cluster.countUnusedDetections());
		// Added and removed counts of zero become null rather than 0, so only nonzero adjustments
		// show. The Coerced column shows the coercedBy name, else SPLIT for a split cluster, else
		// nothing.
		rb.appendTD((cluster.A().countAdded() > 0 ? Integer.toString(cluster.A().countAdded()) : null));
		rb.appendTD(cluster.A().removed > 0 ? Integer.toString(cluster.A().removed) : null);
		rb.appendTD((cluster.B().countAdded() > 0 ? Integer.toString(cluster.B().countAdded()) : null));
		rb.appendTD(cluster.B().removed > 0 ? Integer.toString(cluster.B().removed) : null);
		rb.appendTD((cluster.pairsRemoved > 0 ? Integer.toString(cluster.pairsRemoved) : null));
		rb.appendTD(cluster.coercedBy != null ? cluster.coercedBy.name() : (cluster.wasSplit ? "SPLIT" : null));
		double acc = cluster.acceleration();
		rb.appendTD(DecimalFormatEnum.df1.apply(acc));
		rb.appendTD(qc.applyAsInt(cluster));
		rb.appendTD(DetectionClusterFormatter.spacingstring.apply(cluster));
		rb.appendTD(DetectionClusterFormatter.eventstring.apply(cluster));
		rb.endRow();
	}
	private String toTotals(DetectionClusterTotals totalsToPrint) {
		RowBuilder row = newRowBuilder();
		row.startRow("totals");
		// Columns 2, 3, 6, 7 and 17 to 21 stay empty. Columns 4 and 5 hold the counts of
		// positive-direction and other clusters under the speed headings.
		row.appendTD("TOTALS");
		row.appendTD(null);
		row.appendTD(null);
		row.appendTD(totalsToPrint.A);
		row.appendTD(totalsToPrint.B);
		row.appendTD(null);
		row.appendTD(null);
		row.appendTD(totalsToPrint.count2Axles);
		row.appendTD(totalsToPrint.countOtherAxles);
		row.appendTD(totalsToPrint.maxSpacingMM);
		row.appendTD(totalsToPrint.countUnusedDetections);
		row.appendTD(totalsToPrint.A_countAdded);
		row.appendTD(totalsToPrint.A_removed);
		row.appendTD(totalsToPrint.B_countAdded);
		row.appendTD(totalsToPrint.B_removed);
		row.appendTD(totalsToPrint.pairsRemoved);
		row.appendTD(null);
		row.appendTD(null);
		row.appendTD(null);
		row.appendTD(null);
		row.appendTD(null);
		row.endRow();
		return row.toString();
	}	
	protected static void appendStartTable(RowBuilder rb, boolean metricOrUSC) {
		rb.startRow(null);
		String SPEED = metricOrUSC?"Kph":"Mph";
		String LENGTH = metricOrUSC?"mm":"in";
		rb.appendTHs("ID", "Time", "Headway", SPEED + "+", SPEED + "-", "Wb " + LENGTH, "MSecs", "2 Ax", "N Ax", "Max " + LENGTH, "Unused", "A+", "A-", "B+", "B-", "P-", "Coerced", "Acc", "QC", "Spacings", "Event String");
		rb.endRow();
	}

	/**
	 * Must return a new builder on each call, because a builder's text is its whole StringBuilder
	 * and accept prints all of it.
	 */
	protected abstract RowBuilder newRowBuilder();
	/**
	 * For subclasses which need to close something else, such as creating HTML tag.  The subclass can know if it has already output the totals row.
	 */
	protected void doClose() {
	}		

	@Override
	public final void close() throws IOException {
		// The totals row is printed before doClose so a subclass can close any enclosing markup
		// after it.
		out.println(toTotals(totals));
		doClose();
		out.flush();
		out.close();
	}

	abstract static class RowBuilder {
		final StringBuilder sb;
		RowBuilder(StringBuilder s) {
			this.sb = s;
		}
		public abstract void startRow(String className);
		public abstract void endRow();
		public abstract void appendTD(long value);
		public abstract void appendTD(long value, String className);
		public abstract void appendTD(String value);
		public abstract void appendTHs(String...ths);
		public final String toString() {
			return sb.toString();
		}
	}
	static class DetectionClusterTotals {
		long maxSpacingMM;
		int countUnusedDetections;
		int count2Axles;
		int countOtherAxles;
		int A;
		int A_countAdded;
		int A_removed;
		int B;
		int B_countAdded;
		int B_removed;
		int pairsRemoved;

		public void add(DetectionCluster cluster) {
			// maxSpacingMM keeps the largest spacing seen, starting from zero, while every other
			// field is a running sum or count. A counts positive-direction clusters and B counts
			// all the others.
			if (cluster.maxSpacingMM() > maxSpacingMM)
				maxSpacingMM = cluster.maxSpacingMM();
			this.countUnusedDetections += cluster.countUnusedDetections();
			if (cluster.isDirectionPositive())
				this.A++;
			else
				this.B++;
			if (cluster.naxles() == 2)
				this.count2Axles++;
			else
				this.countOtherAxles++;
			this.A_countAdded += cluster.A().countAdded();
			this.A_removed += cluster.A().removed;
			this.B_countAdded += cluster.B().countAdded();
			this.B_removed += cluster.B().removed;
			this.pairsRemoved += cluster.pairsRemoved;
		}		
	}
}
