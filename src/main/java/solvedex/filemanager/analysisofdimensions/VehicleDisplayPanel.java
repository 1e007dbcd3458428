package solvedex.filemanager.analysisofdimensions;

import solvedex.filemanager.VehicleTableRow;

import javafx.scene.canvas.Canvas;

/**
 * A canvas that shows one vehicle of a table.
 */
public abstract class VehicleDisplayPanel {
	public final Canvas canvas;

	protected VehicleDisplayPanel(Canvas canvas) {
		this.canvas = canvas;
	}

	/** Blanks the canvas. */
	public void clear() {
		canvas.getGraphicsContext2D().clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/**
	 * Draws the vehicle of the row.
	 * 
	 * @return false when there was nothing to draw
	 */
	public abstract boolean displayVehicle(VehicleTableRow row) throws Exception;
}
