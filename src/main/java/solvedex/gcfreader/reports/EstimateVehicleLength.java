/*
 * Estimates a vehicle's length by adding a class-dependent overhang to its wheelbase. The
 * constructor builds a three-class classification system once; applyAsDouble classifies each
 * vehicle with it and adds that class's totalOverhangM. For example, a 2-axle vehicle with a 5.0 m
 * wheelbase gives 5.0 + 1.7 = 6.7. A static factory loads a separate estimator by class name
 * instead.
 */
package solvedex.gcfreader.reports;

import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VCRuleOperation;
import solvedex.traffic.classification.VVRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;

/** Get the length of a vehicle from its wheelbase. */
public class EstimateVehicleLength implements ToDoubleFunction<VehicleRec>
{
	final VehicleClassificationSystem lengthComputationClasses;
	
	public EstimateVehicleLength(Consumer<VehicleRec> regrouper)
	{
		lengthComputationClasses = createLengthEstimationClassSystem(regrouper);
	}
	
	public static VehicleClassificationSystem createLengthEstimationClassSystem(Consumer<VehicleRec> regrouper)
	{

		VehicleClassificationSystem result = new VehicleClassificationSystem("wb2length", "Length Estimation from Wheelbase", 0);
		result.setRegrouper(regrouper);
		// Overhangs per class: 1.7 for two axles, 1.3 for other single units, 2 for more than two
		// axle groups.
		VehicleClassification _2asu = result.addVehicleClass(1, "2asu", "2 Axle");
		_2asu.defaultValues.totalOverhangM = 1.7;
		_2asu.addRule(new VVRule(VehicleFieldsEnum.naxles, 2d));
		
		VehicleClassification _othsu = result.addVehicleClass(2, "othsu", "Other single unit");
		_othsu.defaultValues.totalOverhangM = 1.3;
		_othsu.setRuleGroup(false);
		_othsu.addRule(new VVRule(VehicleFieldsEnum.naxles, VCRuleOperation.greaterthan, null, 2d, 0d));
		_othsu.addRule(new VVRule(VehicleFieldsEnum.ngroups, 2d));

		VehicleClassification _othmu = result.addVehicleClass(3, "othmu", "Other multi unit");
		_othmu.defaultValues.totalOverhangM = 2;
		_othmu.addRule(new VVRule(VehicleFieldsEnum.ngroups, VCRuleOperation.greaterthan, null, 2d, 0d));
		
		return result;
	}
	
	@Override
	public double applyAsDouble(VehicleRec vehicle)
	{
		Number wbase = VehicleFieldsEnum.wbase.getNumber(vehicle);
		// A missing or non-positive wheelbase yields 0 rather than an estimate, so callers see 0
		// as no length.
		if (wbase == null)
			return 0;

		double wbase_value = wbase.doubleValue();
		if (wbase_value <= 0)
			return 0;

		VCRule r = lengthComputationClasses.apply(vehicle);
		// A vehicle with ngroups 3 and wheelbase 4.2 matches othmu, giving 4.2 + 2 = 6.2.
		return wbase_value + r.getVehicleClass().defaultValues.totalOverhangM;
	}
	
	/** new instance, loaded by class name */
	public static ToDoubleFunction<VehicleRec> newComputeLengthFromAustroads()
	{
		try {
			// Loaded reflectively, so this class compiles without that estimator.
			Object result = Class.forName("solvedex.traffic.formats.operators.aus.AustroadsLengthFromWheelbaseEstimator").newInstance();
			return (ToDoubleFunction<VehicleRec>)result ;
		} 		
		catch (RuntimeException re)
		{
			// Runtime exceptions, including a ClassCastException from the cast above, pass through
			// unchanged; checked loading errors are wrapped.
			throw re;
		}
		catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
