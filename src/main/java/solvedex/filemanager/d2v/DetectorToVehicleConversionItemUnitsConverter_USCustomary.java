/*
 * Sets up the conversion screen for inch-based input by switching the shared converter's unit
 * hooks to inches. It provides the inch/metre conversion factors, sets the spinner ranges and
 * labels on the item editor, binds the main table columns to inch-valued row properties, and
 * limits the export menu to entries flagged for US customary units. The base converter calls these
 * hooks and supplies `parent` and `optsDefault`.
 */
package solvedex.filemanager.d2v;

import com.wellalin.trafficsensors2.QCSpacingParameters;

import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public class DetectorToVehicleConversionItemUnitsConverter_USCustomary extends DetectorToVehicleConversionItemUnitsConverter {

    public DetectorToVehicleConversionItemUnitsConverter_USCustomary(DetectorToVehicleConversionItemController cont) {
        super(cont);
    }

    /**
     * Passing false builds the spacing parameters in their non-metric form, so `optsDefault`
     * bounds are in the same units as the spinners below.
     */
    @Override protected QCSpacingParameters createQCSpacingParameters() { return new QCSpacingParameters(false); }

    @Override
    protected double toMetric() { return 0.025399986284007407; }

    @Override
    protected double toLocalUnits(double meter) {
        // Multiplies by 39.3701 and rounds to a whole number with `Math.rint`, which rounds halves
        // to the even neighbour; for example, 0.6096 m × 39.3701 = 24.0000… gives 24.0.
        return Math.rint(meter * 39.3701);
    }


    @Override protected void initFXML() {
        // The raw `SpinnerValueFactory` cast lets a `Double` factory be assigned whatever the
        // spinner's declared type is. Sensor spacing runs from 1 to 48, starts at 24 and steps by
        // 1.
        parent.txtDetectorSpacing.setValueFactory( (SpinnerValueFactory)new SpinnerValueFactory.DoubleSpinnerValueFactory(1, 48, 24, 1) );

        // Each axle-related spinner takes its bounds and starting value from the non-metric
        // defaults, so changing `optsDefault` changes the allowed range here.
        parent.txtMinAxleSpacing.setValueFactory( (SpinnerValueFactory)new SpinnerValueFactory.DoubleSpinnerValueFactory(
                optsDefault.minaxlespacing.minimum, optsDefault.minaxlespacing.maximum, optsDefault.minaxlespacing.getAsInt(), 1) );
        parent.txtMaxAxleSpacing.setValueFactory( (SpinnerValueFactory)new SpinnerValueFactory.DoubleSpinnerValueFactory(
                optsDefault.maxaxlespacing.minimum, optsDefault.maxaxlespacing.maximum, optsDefault.maxaxlespacing.getAsInt(), 1) );
        parent.txtMax2AxleWheelbase.setValueFactory( (SpinnerValueFactory)new SpinnerValueFactory.DoubleSpinnerValueFactory(
                optsDefault.max2axlewheelbase.minimum, optsDefault.max2axlewheelbase.maximum, optsDefault.max2axlewheelbase.getAsInt(), 1) );
        parent.txtAdjust2AxleTruckToCar.setValueFactory((SpinnerValueFactory)new SpinnerValueFactory.DoubleSpinnerValueFactory(
                optsDefault.adjust2axletrucktocar.minimum, optsDefault.adjust2axletrucktocar.maximum, optsDefault.adjust2axletrucktocar.getAsInt(), 1) );

        // Labels name the inch unit so that it matches the spinner values set above.
        parent.lbDetectorSpacing.setText("Sensor Spacing (In)");

        parent.lbMinAxleSpacing.setText("Min Axle Spacing (In)");
        parent.lbMaxAxleSpacing.setText("Max Axle Spacing (In)");
        parent.lbMax2AxleWheelbase.setText("Max 2-Axle Wbase (In)");
        parent.lbAdjust2AxleTruckToCar.setText("Adjust 2-A Truck To Car (In)");
    }

    @Override protected void initMainController(DetectorToVehicleConversionController cont) {
        // `PropertyValueFactory` finds the named property or getter on each row item by
        // reflection, so these strings must match the inch accessors on the row class.
        cont.colDetectorSpacing.setCellValueFactory((Callback) new PropertyValueFactory("detectorSpacingInch"));

        cont.colMinAxleSpacing.setCellValueFactory((Callback) new PropertyValueFactory("minAxleSpacingInch"));
        // The max-axle column may be absent from the loaded layout, so it is bound only when
        // present.
        if (cont.colMaxAxleSpacing != null )
            cont.colMaxAxleSpacing.setCellValueFactory((Callback) new PropertyValueFactory("maxAxleSpacingInch"));
        cont.colMaxAxleWheelbase.setCellValueFactory((Callback) new PropertyValueFactory("max2AxleWheelbaseInch"));

        // Replaces the combo contents with the entries whose USC flag is true.
        cont.cbExportType.getItems().setAll(ExportSVGEnum.USC());
    }
}
