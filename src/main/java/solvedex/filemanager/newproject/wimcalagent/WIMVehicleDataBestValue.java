/*
 * Holds one candidate calibration for the optimiser: an impact factor multiplied by a temperature
 * factor that is piecewise linear across four bands starting at -40, 0, 40 and 80 degrees C.
 * getDimension and setDimension expose these five numbers by the ordinals of
 * WIMVehicleChannelData.WIMVehicleCalibrationSampleSpaceDimension. The sample space uses that
 * mapping to build its fixed points and random candidates.
 */
package solvedex.filemanager.newproject.wimcalagent;

import com.vaultagemedia.math.curves.Line;
import com.vaultagemedia.math.optimisation.Observation;

import java.text.DecimalFormat;
import java.util.function.IntToDoubleFunction;

public class WIMVehicleDataBestValue extends Observation {

	/**
	 * One band with its lower and upper bounds in degrees C and its factor, which applyAsDouble
	 * treats as the value at minC.
	 */
	static class WIMVehicleDataTemperatureFactor {
		WIMVehicleDataTemperatureFactor(int o,int min, int max) {
			this.ordinal=o;
			this.minC=min;
			this.maxC=max;
		}
		final int ordinal;
		final int minC;
		final int maxC;
		double factor=1.0;
		@Override
		public String toString() {
			DecimalFormat df2=new DecimalFormat("0.000");
			return minC+" to "+maxC+" = "+df2.format(factor);
		}
	}
	public double impactFactor=1.0;
public final FourFoldTemperatureFactor tempFactor;

	public WIMVehicleDataBestValue(long ID) {
		super.ID=ID;
		this.tempFactor=new FourFoldTemperatureFactor();
	}

	public static class FourFoldTemperatureFactor  implements IntToDoubleFunction {
		protected WIMVehicleDataTemperatureFactor[] temperatureFactors=new WIMVehicleDataTemperatureFactor[4] ;
		FourFoldTemperatureFactor() {
			temperatureFactors[0]=new WIMVehicleDataTemperatureFactor(0, -40, 0);
			temperatureFactors[1]=new WIMVehicleDataTemperatureFactor(1, 0, 40);
			temperatureFactors[2]=new WIMVehicleDataTemperatureFactor(2, 40, 80);
			temperatureFactors[3]=new WIMVehicleDataTemperatureFactor(3, 80, 1000);
		}

		@Override
		public double applyAsDouble(int temperatureC) {
			// Readings below 0 use band 0, readings below 40 use band 1, and all others use band
			// 2, so band 3 only serves as the upper end of a span. Readings under -40 or from 80
			// up extrapolate the end lines; e.g. factors 1.0 at 0 and 1.2 at 40 give 1.1 at 20.
			WIMVehicleDataTemperatureFactor f1=null;
			if(temperatureC<this.temperatureFactors[0].maxC) {
				f1=temperatureFactors[0];
			} else if(temperatureC<this.temperatureFactors[1].maxC) {
				f1=temperatureFactors[1];

			} else {
				f1=temperatureFactors[2];

			}
			// interpolate between the start of this band and the start of the next one
			WIMVehicleDataTemperatureFactor f2=temperatureFactors[f1.ordinal+1];
			Line line=Line.from(f1.minC, f1.factor, f2.minC, f2.factor); 
			return line.getY(temperatureC);
		}
		/**
		 * Arguments are in band order; callers pass enum ordinals 1 to 4 here.
		 */
		public void set(double temp_minus40, double temp_zero ,double temp_plus40,double temp_plus80) {
			this.temperatureFactors[0].factor=temp_minus40;
			this.temperatureFactors[1].factor=temp_zero;
			this.temperatureFactors[2].factor=temp_plus40;
			this.temperatureFactors[3].factor=temp_plus80;
		}
		@Override
		public String toString() {
			return 
					temperatureFactors[0]
							+", "+this.temperatureFactors[1]
									+", "+temperatureFactors[2]
											+", "+temperatureFactors[3];
		}

	}
	/**
	 * Returns 1400 divided by the fitted mass at the given temperature; e.g. a fitted 1250 gives
	 * 1.12.
	 */
	static class LinearTemperatureFactor  implements IntToDoubleFunction {
		public LinearTemperatureFactor(Line l) {
			super();
			this.line = l;
		}
		public final Line line;
		@Override
		public double applyAsDouble(int value) {
			double mass=this.line.getY(value);
			return 1400/mass;
		}
	}
	/**
	 * Product of the two factors; e.g. impact 1.05 and temperature factor 1.1 give 1.155.
	 */
	public double getFactor(int temperatureC) {

		double tF=this.tempFactor.applyAsDouble(temperatureC);
		return this.impactFactor*tF;
	}
	/**
	 * Index 0 reads the impact factor and index k from 1 to 4 reads band k-1; an index past the
	 * last ordinal throws from values().
	 */
	public double getDimension(int index) {
		WIMVehicleChannelData.WIMVehicleCalibrationSampleSpaceDimension dim=WIMVehicleChannelData.	WIMVehicleCalibrationSampleSpaceDimension.values()[index];
		if(dim==	WIMVehicleChannelData. WIMVehicleCalibrationSampleSpaceDimension.impactfactor) {
			return this.impactFactor;
		}
		return this.tempFactor.temperatureFactors[dim.ordinal()-1].factor;

	}
	/**
	 * Uses the same mapping as getDimension; the sample space's setMin, setMid and setMax call
	 * this with each dimension's ordinal.
	 */
	public void setDimension(int index,double value) {
		WIMVehicleChannelData.WIMVehicleCalibrationSampleSpaceDimension dim=WIMVehicleChannelData.	WIMVehicleCalibrationSampleSpaceDimension.values()[index];
		if(dim==	WIMVehicleChannelData. WIMVehicleCalibrationSampleSpaceDimension.impactfactor) {
			this.impactFactor=value;
		} else {
			this.tempFactor.temperatureFactors[dim.ordinal()-1].factor=value;
		}
	}
	
	
	public String getResultString() {
		return "IF="+impactFactor+" T="+tempFactor.toString();
	}



}
