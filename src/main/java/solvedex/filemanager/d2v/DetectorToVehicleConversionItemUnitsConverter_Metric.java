/*
 * Metric units converter: it keeps the base class's identity conversions. The spacing parameters
 * created with true supply the bounds and start values of four spinners, while detector spacing
 * has fixed limits. It labels the fields in metres and binds the list controller's table columns
 * to row properties by name, filling its export type choices with the metric set.
 */
package solvedex.filemanager.d2v;

import com.wellalin.trafficsensors2.QCSpacingParameters;

import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public class DetectorToVehicleConversionItemUnitsConverter_Metric extends DetectorToVehicleConversionItemUnitsConverter {

	public DetectorToVehicleConversionItemUnitsConverter_Metric(DetectorToVehicleConversionItemController controller) {
		super(controller);
	}

	@Override protected QCSpacingParameters createQCSpacingParameters() {
		// These defaults supply the minimum, maximum and initial value of four geometry spinners
		// in initFXML.
		return new QCSpacingParameters(true);
	}

	@Override protected void initFXML() {
		// Detector spacing uses fixed limits of 0.2 to 540, starting at 1 with a step of 0.01,
		// rather than values from optsDefault.
		parent.txtDetectorSpacing.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(0.2, 540, 1, 0.01));
		parent.txtMinAxleSpacing.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(optsDefault.minaxlespacing.minimum, optsDefault.minaxlespacing.maximum, optsDefault.minaxlespacing.getAsDouble(), 0.05));
		parent.txtMaxAxleSpacing.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(optsDefault.maxaxlespacing.minimum, optsDefault.maxaxlespacing.maximum, optsDefault.maxaxlespacing.getAsDouble(), 0.05));
		
		// Coarser steps here, 0.5 for the wheelbase and 0.1 for the truck-to-car adjustment,
		// against 0.05 for the two axle spacings.
		parent.txtMax2AxleWheelbase.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(optsDefault.max2axlewheelbase.minimum, optsDefault.max2axlewheelbase.maximum, optsDefault.max2axlewheelbase.getAsDouble(), 0.5));
		parent.txtAdjust2AxleTruckToCar.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(optsDefault.adjust2axletrucktocar.minimum, optsDefault.adjust2axletrucktocar.maximum, optsDefault.adjust2axletrucktocar.getAsDouble(), 0.1));

		parent.lbDetectorSpacing.setText("Sensor Spacing (M)");
		parent.lbMinAxleSpacing.setText("Min Axle Spacing (M)");
		parent.lbMaxAxleSpacing.setText("Max Axle Spacing (M)");
		parent.lbMax2AxleWheelbase.setText("Max 2-Axle Wbase (M)");
		parent.lbAdjust2AxleTruckToCar.setText("Adjust 2-A Truck To Car (M)");
	}

	/**
	 * The raw Callback casts let one PropertyValueFactory call fit columns of any generic type;
	 * the suppression covers the resulting unchecked warnings.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override protected void initMainController(DetectorToVehicleConversionController caller) {
		// PropertyValueFactory finds each row value by property name, for example
		// "detectorSpacing" through detectorSpacingProperty() or getDetectorSpacing().
		caller.colDetectorSpacing.setCellValueFactory((Callback) new PropertyValueFactory("detectorSpacing"));
		caller.colMinAxleSpacing.setCellValueFactory((Callback) new PropertyValueFactory("minAxleSpacing"));
		// This column may be null, so it is bound only when present.
		if ( caller.colMaxAxleSpacing != null ) caller.colMaxAxleSpacing.setCellValueFactory((Callback) new PropertyValueFactory("maxAxleSpacing"));
		caller.colMaxAxleWheelbase.setCellValueFactory((Callback) new PropertyValueFactory("max2AxleWheelbase"));
		caller.cbExportType.getItems().setAll(ExportSVGEnum.metric()); // supply items
	}
}
