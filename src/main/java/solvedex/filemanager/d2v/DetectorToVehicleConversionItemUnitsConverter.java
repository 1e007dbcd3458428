/*
 * Maps the form's five axle geometry spinners between displayed units and the metric values stored
 * in the conversion options. The constructor builds the default spacing parameters and then calls
 * the subclass's initFXML, which can use those defaults for spinner bounds and labels. setOptions
 * converts stored metric values with toLocalUnits, and the getters multiply spinner values by
 * toMetric. Both conversions are identity in this base class.
 */
package solvedex.filemanager.d2v;

import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions;
import com.wellalin.trafficsensors2.QCSpacingParameters;

/**
 * Define the way that different metric systems parse/output metric data in the UI.
 */
public abstract class DetectorToVehicleConversionItemUnitsConverter {
	protected final DetectorToVehicleConversionItemController parent;
	protected final QCSpacingParameters optsDefault;

	public DetectorToVehicleConversionItemUnitsConverter(DetectorToVehicleConversionItemController controller) {
		parent=controller;
		// optsDefault is assigned before initFXML because subclasses read its bounds there. This
		// call runs inside the superclass constructor, so subclass field initializers have not run
		// yet.
		optsDefault = createQCSpacingParameters();
		initFXML(); // modify labels, etc
	}
	protected abstract void initFXML();
	protected abstract QCSpacingParameters createQCSpacingParameters();

	/**
	 * Needs the value factories that initFXML installed.
	 */
	public final void setOptions(DetectionToVehicleAlgorithmConversionOptions opts) {
		parent.txtDetectorSpacing.getValueFactory().setValue(toLocalUnits(opts.DetectorSpacing));
		parent.txtMinAxleSpacing.getValueFactory().setValue(toLocalUnits(opts.QC.minaxlespacing.getAsDouble()));
		parent.txtMaxAxleSpacing.getValueFactory().setValue(toLocalUnits(opts.QC.maxaxlespacing.getAsDouble()));
		parent.txtMax2AxleWheelbase.getValueFactory().setValue(toLocalUnits(opts.QC.max2axlewheelbase.getAsDouble()));
		parent.txtAdjust2AxleTruckToCar.getValueFactory().setValue(toLocalUnits(opts.QC.adjust2axletrucktocar.getAsDouble()));
		
	}
	protected double toLocalUnits(double metricValue) { return metricValue; }
	/**
	 * Lets each unit system configure the list controller's table columns.
	 */
	protected abstract void initMainController(DetectorToVehicleConversionController caller);
	protected double toMetric() { return 1.0; } // override me if different
	/**
	 * Each getter returns the spinner value times toMetric; with the default factor of 1.0, a
	 * displayed 2.5 returns 2.5.
	 */
	public Double getDetectorSpacingM() { return parent.txtDetectorSpacing.getValue() * toMetric(); }
	public Double getMax2AxleWheelbase() { return parent.txtMax2AxleWheelbase.getValue() * toMetric(); }
	public Double getMinAxleSpacing() { return parent.txtMinAxleSpacing.getValue() * toMetric(); }
	public Double getMaxAxleSpacing() { return parent.txtMaxAxleSpacing.getValue() * toMetric(); }
	public Double getAdjust2AxleTruckToCar() { return parent.txtAdjust2AxleTruckToCar.getValue() * toMetric(); }
}
