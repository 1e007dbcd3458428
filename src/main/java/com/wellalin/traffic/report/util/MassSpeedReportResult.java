package com.wellalin.traffic.report.util;

/**
 * Masses split by speed: sheets of rows (mass bins of rowwidth kg) by columns (classes from
 * colstart). The file gives the dimensions, then one line per non-empty cell:
 * <pre>
 * colstart=1
 * rowwidth=1000
 * rows=40
 * cols=12
 * sheets=1
 * sheet,row,col,count,value
 * </pre>
 */
public class MassSpeedReportResult {

	private double colStart;
	private double rowWidth;
	private int rows;
	private int cols;
	private int[][][] counts;
	private double[][][] values;

	public void readFile(String filename) throws Exception {
		int sheets = 1;
		for (String[] f : ReportResultLines.read(filename)) {
			switch (f[0]) {
			case "colstart": colStart = Double.parseDouble(f[1]); break;
			case "rowwidth": rowWidth = Double.parseDouble(f[1]); break;
			case "rows": rows = Integer.parseInt(f[1]); break;
			case "cols": cols = Integer.parseInt(f[1]); break;
			case "sheets": sheets = Integer.parseInt(f[1]); break;
			default:
				if (counts == null) {
					counts = new int[sheets][rows][cols];
					values = new double[sheets][rows][cols];
				}
				int s = Integer.parseInt(f[0]), r = Integer.parseInt(f[1]), c = Integer.parseInt(f[2]);
				counts[s][r][c] = Integer.parseInt(f[3]);
				values[s][r][c] = Double.parseDouble(f[4]);
			}
		}
		if (counts == null) {
			counts = new int[sheets][rows][cols];
			values = new double[sheets][rows][cols];
		}
	}

	public double getColStart() { return colStart; }
	public double getRowWidth() { return rowWidth; }
	public int getRows() { return rows; }
	public int getCols() { return cols; }

	/** 0 outside the table. */
	public int getCount(int sheet, int row, int col) {
		return inside(sheet, row, col) ? counts[sheet][row][col] : 0;
	}

	public double getValue(int sheet, int row, int col) {
		return inside(sheet, row, col) ? values[sheet][row][col] : 0;
	}

	private boolean inside(int sheet, int row, int col) {
		return sheet >= 0 && sheet < counts.length && row >= 0 && row < rows && col >= 0 && col < cols;
	}
}
