package solvedex.tupiai.opencv.flows;

import solvedex.traffic.formats.XYPoint;

/**
 * can be subclassed to put different objects in each Pixel of the screen
 */
public class ScreenCell extends XYPoint {
	public ScreenCell(int col, int row) {
		super(col, row);
	}

	public int getCol() {
		return super.getXAsInt();
	}
	public int getRow() {
		return super.getYAsInt();
	}

	/**
	 * Counts add calls; value is their sum, so getAverage is the mean value and 0 when there are
	 * no hits.
	 */
	public int hit = 0;
	public double value;

	public boolean isHit() {
		return hit > 0;
	}

	public double getValue() {
		return value;
	}

	public double getAverage() {
		if (hit==0) return 0;
		return value/hit;
	}

	public void add(double value) {
		hit++;
		this.value += value;
	}
}
