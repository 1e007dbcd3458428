/*
 * Loads a histogram report result file into categories kept in a TreeMap, so they stay sorted by
 * id, and looks them up by id.
 */
package com.wellalin.traffic.report.util;

import java.util.TreeMap;

/**
 * A histogram report result; one line per category: <code>category,number[,label]</code>.
 */
public class HistogramReportResult {

	public static class Category {
		public final int id;
		public final String label;
		private final long number;

		public Category(int id, long number, String label) {
			this.id = id;
			this.number = number;
			this.label = label;
		}

		public long getNumber() {
			return number;
		}
	}

	public static class Histogram {
		private final TreeMap<Integer, Category> categories = new TreeMap<>();

		public int size() {
			return categories.size();
		}

		public Category getCategory(int id) throws Exception {
			Category c = categories.get(id);
			// An unknown id throws rather than returning null.
			if (c == null)
				throw new Exception("No category " + id);
			return c;
		}
	}

	private final Histogram histogram = new Histogram();

	public Histogram getHistogram() {
		return histogram;
	}

	public void readFile(String filename) throws Exception {
		// Clearing first makes a second read replace the categories instead of merging with them.
		histogram.categories.clear();
		for (String[] f : ReportResultLines.read(filename)) {
			int id = Integer.parseInt(f[0]);
			// The line "3,120,Trucks" gives id 3, number 120 and label Trucks; without a third
			// field the label is null. A repeated id keeps its last line.
			histogram.categories.put(id, new Category(id, Long.parseLong(f[1]), f.length > 2 ? f[2] : null));
		}
	}
}
