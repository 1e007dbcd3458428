/*
 * A canvas panel that clears itself and draws one vehicle record with VehicleRenderer, shrinking
 * the length scale for wheelbases longer than MAX_WBASE.
 */
package solvedex.filemanager.analysisofdimensions;

import com.wellalin.traffic.tagext.laf.VehicleRenderer;

import solvedex.filemanager.VehicleTableRow;
import solvedex.traffic.formats.VehicleFieldsEnum;

import javafx.scene.canvas.Canvas;

public class VehicleDisplayPanel_VehicleRenderer extends VehicleDisplayPanel {
	/* Draws the actual vehicle details
	 * 
	 */

	private final VehicleRenderer vehicleRenderer;

	/**
	 * Longest wheelbase drawn at the default length scale; a longer one is scaled by MAX_WBASE
	 * divided by its wheelbase.
	 */
	final double MAX_WBASE = 40.0;
	
	public VehicleDisplayPanel_VehicleRenderer (Canvas c) {
		super(c);
		vehicleRenderer = new VehicleRenderer();		
	}


	
	public boolean displayVehicle (VehicleTableRow row) throws Exception  {
		// Clearing comes first, so a null row leaves a blank canvas and returns false.
		this.clear();
		if (row==null) { 
			return false; 
		}
		// scale long wheelbases down so the vehicle fits the canvas
		final Number wbase = VehicleFieldsEnum.wbase.getNumber(row.getVehicleRec());
		// For example, a wheelbase of 80 gives a scale of 40/80 = 0.5, while exactly 40 or a
		// missing value keeps 1.0; both branches set the scale, so a previous vehicle's value
		// never carries over.
		if (wbase!=null && wbase.doubleValue()>MAX_WBASE) {
			double timesDefault = MAX_WBASE/wbase.doubleValue();
			vehicleRenderer.setLengthScaleToDefault(timesDefault);			
		} else {
			vehicleRenderer.setLengthScaleToDefault(1.0);						
		}

		vehicleRenderer.drawVehicle(row.getVehicleRec(),canvas.getGraphicsContext2D());

		
		return true;
	}
	
}
