/*
 * Keeps one FlowData per grid cell, created up front, and merges each added flow into the cell
 * named by its column and row; null flows, which computeFlow returns for cells without neighbour
 * hits, are ignored.
 */
package solvedex.tupiai.opencv.flows;

/**
 * holds the FlowData aggregated by points on the grid
 */
public class ScreenFlowGrid {
	private final FlowData[][] flows;
	private double maxWeight = 0;

	public ScreenFlowGrid(int colsX, int rowsY) {
		flows  = new FlowData[colsX][rowsY];
		for (int c = 0; c < colsX; c++) {
			for (int r = 0; r < rowsY; r++) {
				flows[c][r] = new FlowData(c, r);
			}
		}
	}

	public FlowData getFlow(int colX, int rowY) {
		return flows[colX][rowY];
	}

	/**
	 * rows reads the first column, so the grid needs at least one column.
	 */
	public int rows() { return flows[0].length; }
	public int cols() { return flows.length; }

	public double getMaxWeight() {
		double result = 0;
		for (int c=0; c<cols(); c++) {
			for (int r=0; r<rows(); r++) {
				FlowData flow = getFlow(c, r);
				if (flow.weight() > result) {
					result = flow.weight();
				}
			}
		}
		return result;
	}

	public void add(FlowData flow) {
		if (flow == null) return;
		flows[flow.getCol()][flow.getRow()].add(flow);
		if (flow.weight() > maxWeight) {
			maxWeight = flow.weight();
		}
	}
}
