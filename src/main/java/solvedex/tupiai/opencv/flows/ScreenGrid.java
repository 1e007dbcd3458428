/*
 * Counts hits on a coarse grid of square cells and derives a flow direction for a cell from its
 * neighbours' hits. hit maps a pixel to its cell by integer division; clearHits and copyHitsFrom
 * reset or copy the counts and total. With hasNeighbors set, assignNeighbors must link cells
 * before computeFlow is called.
 */
package solvedex.tupiai.opencv.flows;

import solvedex.traffic.formats.XYPoint;

/**
 * a Screen that groups pixels into coarser cells.
 * hits get marked in this coarser grid.
 */
public class ScreenGrid {
	private ScreenGridCell[][] cells;
	private int totalHits = 0;
	public long frameID = -1;
	private final int pixelsPerCellX, pixelsPerCellY;

	public ScreenGrid(int xPixels, int yPixels, int pixelsPerCell, boolean hasNeighbors) {
		pixelsPerCellX = pixelsPerCell;
		pixelsPerCellY = pixelsPerCell;
		// Leftover pixels are dropped: 1000 pixels at 64 per cell gives 15 columns, so pixels 960
		// to 999 map to column 15, getCell returns null and hit ignores them.
		int cols = xPixels / pixelsPerCellX;
		int rows = yPixels / pixelsPerCellY;
		cells = new ScreenGridCell[cols][rows];
		for (int c=0; c<cols; c++) {
			for (int r=0; r<rows; r++) {
				cells[c][r] = new ScreenGridCell(c, r, hasNeighbors);
			}
		}
	}

	public int rows() { return cells[0].length; }
	public int cols() { return cells.length; }

	/**
	 * from may be this grid or another of at least equal size; neighbours past the edge stay null
	 * because the index exception is caught. On screen, index 0 is up, 2 right, 4 down, 6 left,
	 * with diagonals between.
	 */
	public void assignNeighbors(ScreenGrid from) {
		for (int c=0; c<cols(); c++) {
			for (int r=0; r<rows(); r++) {
				ScreenGridCell cell = cells[c][r];
				try { cell.neighbors[0] = from.cells[c  ][r-1]; } catch (Exception e) {}
				try { cell.neighbors[1] = from.cells[c+1][r-1]; } catch (Exception e) {}
				try { cell.neighbors[2] = from.cells[c+1][r  ]; } catch (Exception e) {}
				try { cell.neighbors[3] = from.cells[c+1][r+1]; } catch (Exception e) {}
				try { cell.neighbors[4] = from.cells[c  ][r+1]; } catch (Exception e) {}
				try { cell.neighbors[5] = from.cells[c-1][r+1]; } catch (Exception e) {}
				try { cell.neighbors[6] = from.cells[c-1][r  ]; } catch (Exception e) {}
				try { cell.neighbors[7] = from.cells[c-1][r-1]; } catch (Exception e) {}
			}
		}
	}

	public int getTotalHits() {
		return totalHits;
	}

	public void copyHitsFrom(ScreenGrid other) {
		this.totalHits = other.totalHits;
		for (int c=0; c<cols(); c++) {
			for (int r=0; r<rows(); r++) {
				this.cells[c][r].hit = other.cells[c][r].hit;
			}
		}
	}

	public void clearHits() {
		totalHits = 0;
		for (int c=0; c<cols(); c++) {
			for (int r=0; r<rows(); r++) {
				cells[c][r].hit = 0;
			}
		}
	}

	/**
	 * this detail is used for optical flow, and gets a neighborhood
	 */
	public static class ScreenGridCell extends ScreenCell {
		public final ScreenGridCell[] neighbors;
		public ScreenGridCell(int col, int row, boolean hasNeighbors) {
			super(col, row);
			if (hasNeighbors) {
				neighbors = new ScreenGridCell[8];
			} else {
				neighbors = null;
			}
		}

		/**
		 * Each present neighbour adds its hit count as a weight at angle n·π/4; the result is null
		 * when all such counts are zero.
		 */
		public FlowData computeFlow() {
			AverageFlowComputer c = new AverageFlowComputer();
			for (int n=0; n<8; n++) {
				if (neighbors[n] == null) continue;
				c.add((Math.PI*n)/4, neighbors[n].hit);
			}
			if (c.weightTotal() == 0) return null; // we don't have anything to flow to

			FlowData result = new FlowData(getCol(), getRow());
			c.compute(result);
			return result;
		}
	}

	public ScreenGridCell getCell(int col, int row) {
		return cells[col][row];
	}

	public ScreenGridCell getCell(XYPoint pixels) {
		int x = pixels.getXAsInt() / pixelsPerCellX;
		int y = pixels.getYAsInt() / pixelsPerCellY;
		try {
			return getCell(x, y);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * marks a hit in the cell containing the given pixel; pixels outside the grid are ignored
	 */
	public void hit(XYPoint pixels) {
		ScreenGridCell cell = getCell(pixels);
		if (cell == null) return;
		cell.hit++;
		totalHits++;
	}

	/**
	 * Sums weighted unit vectors in x and y and the total weight in value; e.g. 2 hits at index 0
	 * and 2 at index 2 give x = 2, y = 2 and a direction of π/4.
	 */
	static class AverageFlowComputer extends ScreenCell {
		public AverageFlowComputer() { super(0,0); }
		private double weightTotal() { return super.value; }
		public void add(double rad, double weight) {
			if (weight == 0) return;
			value += weight;
			super.x += weight * Math.cos(rad);
			super.y += weight * Math.sin(rad);
		}
		public void compute(FlowData result) {
			result.dirRad = Math.atan2(y, x);
			result.value  = getHypotenuse() / weightTotal();
		}
	}
}
