/*
 * Collects vehicle records for one channel and fits a calibration to them. addObservation sends
 * each record through the car and semi gross-mass distributions, the car mass-by-temperature table
 * and the axle-group distributions, and appends chosen class 2 and class 9 records to the shared
 * observation list. compute then hands that list to a stochastic optimiser. The optimiser's
 * candidates come from WIMVehicleCalibrationSampleSpace and are WIMVehicleDataBestValue points
 * holding one impact factor and four temperature-band factors. Observations must be added before
 * compute, because the sample space built on each call counts the list's observations per
 * temperature band at that moment.
 */
package solvedex.filemanager.newproject.wimcalagent;

import com.vaultagemedia.math.curves.Line;
import com.vaultagemedia.math.optimisation.Optimiser;
import com.vaultagemedia.math.optimisation.OptimiserFactory;
import com.vaultagemedia.math.optimisation.OptimiserObserver;
import com.vaultagemedia.math.optimisation.SampleSpace;

import solvedex.filemanager.AxleGrouperHelper;
import solvedex.formats.reports.algorithms.UnivariateFrequencyDistribution;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

public class WIMVehicleChannelData {
	public final ChannelData channel;
	public final GroupDistributions groupDists;
	public final VehicleClassGVMDist cars;
	public final VehicleClassGVMDist semis;
	public final MassByTemperature carsTemperature;
	/**
	 * getTemp gives each record's temperature in whole degrees C for carsTemperature, which bins
	 * -40 up to 79. The vehicle list gets a back reference to this object so it can report the
	 * channel ID.
	 */
	protected WIMVehicleChannelData(ChannelData c,Function<VehicleRec,Integer> getTemp) {
		this.channel=c;
		this.vehicles=new WIMVehicleObsList(this);
		this.groupDists=new GroupDistributions();
		this.cars=new VehicleClassGVMDist(WIMVehicleSelectionEnum.class2);
		this.semis=new VehicleClassGVMDist(WIMVehicleSelectionEnum.class9);
		this.carsTemperature=new MassByTemperature(WIMVehicleSelectionEnum.class2,-40,80,getTemp);
	}
	
	/**
	 * Records reach cars and carsTemperature before this limit is checked, so a short vehicle
	 * still counts there. A wheelbase of exactly 3.3 is not below the limit and goes on to the
	 * semi and group tests.
	 */
	public double maxCarWBase=3.3;
	
	public  GroupDistributions.OneGroupDistBase getGroupDist(AxleGroupRec.AGRecType ag) {
		return groupDists.groupDists.get(ag);
	}
	
	final WIMVehicleObsList vehicles;
	
	public String getStationID() {
		return this.channel.getHeader().SI.getValue();
	}
	/**
	 * Records without axle groups are grouped in place by the default grouper before any test. A
	 * record can be added as a class 2 observation and, if it passes the wheelbase check and semis
	 * accepts it, also as a class 9 observation. Every path returns true.
	 */
	public boolean addObservation(VehicleRec veh) {
		if(veh.axleGroups==null) {
			AxleGrouperHelper.defaultGrouper.accept(veh);
		}
		 
		if(cars.test(veh))
			addObs(WIMVehicleSelectionEnum.class2.toWIMVehicleObs(veh));
		// Runs for every record whatever its class; MassByTemperature applies its own class 2
		// selector, and its boolean result is ignored here.
		carsTemperature.test(veh);
		if(VehicleFieldsEnum.wbase.getNumber(veh).doubleValue()<this.maxCarWBase) {
			// short wheelbase vehicles are kept out of the group distributions, see maxCarWBase
			return true;
		}
		// semis.test runs before groupDists.test, and class 9 group data is added only after the
		// general group test.
		boolean isSemi=semis.test(veh);
		groupDists.test(veh);
		if(isSemi) {
			groupDists.addClass9(veh);
			addObs(WIMVehicleSelectionEnum.class9.toWIMVehicleObs(veh));
		}
		
		return true;
	}
	
	public void addObs(WIMVehicleObs obs) {
		this.vehicles.add(obs);
	}
	
	protected WIMVehicleDataBestValue bestResult;

	/**
	 * Observation list that keeps its owning channel so getChannelID can report which channel the
	 * observations came from.
	 */
	static class WIMVehicleObsList extends ArrayList<WIMVehicleObs> {
		private static final long serialVersionUID = 1L;
		public final WIMVehicleChannelData wimChannelData;
		/**
		 * Mean gross mass of the observations of one class, or null rather than NaN when none
		 * match; e.g. class 2 masses 1200 and 1400 give 1300.
		 */
		public Double getAverageMass(WIMVehicleSelectionEnum vclass) {
			double sum=0.0;
			double count=0.0;
			for(WIMVehicleObs o:this) {
				if(o.vclass!=vclass)
					continue;
				sum+=o.grossMass;
				count++;
			}
			if(count==0.0)
				return null;
			return sum/count;
		}
		public WIMVehicleObsList(WIMVehicleChannelData ch) {
			this.wimChannelData=ch;
		}
		public int getChannelID() {
			return this.wimChannelData.channel.getChannelID();
		}
		
	}
	/**
	 * Dimensions of the calibration search, indexed by ordinal. 0 is the impact factor and 1 to 4
	 * are the temperature bands below 0, 0 to 39, 40 to 79 and 80 upward.
	 * WIMVehicleDataBestValue.getDimension and setDimension map ordinal k to temperature factor
	 * k-1, and random() uses fixed array positions, so reordering the constants breaks both.
	 */
	enum WIMVehicleCalibrationSampleSpaceDimension {
		impactfactor{
			@Override
			public double getMax() {
				return 20.0;
			}
			@Override
			public void setMid(WIMVehicleDataBestValue result) {
				result.impactFactor=1.0;
			}
			@Override
			public int count(WIMVehicleObsList vehicles) {
				int result=0;
				return result;
			}
		}
		,
		temperature_minus40
		{
			@Override
			public double getMax() {
				return 2.0;
			}
			@Override
			public void setMid(WIMVehicleDataBestValue result) {
				result.setDimension(this.ordinal(), 1.0);
			}
			@Override
			public int count(WIMVehicleObsList vehicles) {
				int result=0;
				for(WIMVehicleObs obs:vehicles) {
					// Counts every sub-zero reading, including any below -40, matching
					// applyAsDouble, which uses the first band for all temperatures under 0.
					if(obs.temperatureC<0) {
						result++;
					}
				}
				return result;
			}
		}
		,
		temperature_zero
		{
			@Override
			public double getMax() {
				return 2.0;
			}
			@Override
			public void setMid(WIMVehicleDataBestValue result) {
				result.setDimension(this.ordinal(), 1.0);
			}
			@Override
			public int count(WIMVehicleObsList vehicles) {
				int result=0;
				for(WIMVehicleObs obs:vehicles) {
					if(obs.temperatureC>=0 && obs.temperatureC<40) {
						result++;
					}
				}
				return result;
			}
		}
		,
		temperature_plus40
		{
			@Override
			public double getMax() {
				return 2.0;
			}
			@Override
			public void setMid(WIMVehicleDataBestValue result) {
				result.setDimension(this.ordinal(), 1.0);
			}
			@Override
			public int count(WIMVehicleObsList vehicles) {
				int result=0;
				for(WIMVehicleObs obs:vehicles) {
					if(obs.temperatureC>=40 && obs.temperatureC<80) {
						result++;
					}
				}
				return result;
			}
		}
		,
		temperature_plus80
		{
			@Override
			public double getMax() {
				return 2.0;
			}
			@Override
			public void setMid(WIMVehicleDataBestValue result) {
				result.setDimension(this.ordinal(), 1.0);
			}
			@Override
			public int count(WIMVehicleObsList vehicles) {
				int result=0;
				for(WIMVehicleObs obs:vehicles) {
					// applyAsDouble never uses this band as the lower end of a span, so its factor
					// only shapes readings from 40 upward.
					if(obs.temperatureC>=80) {
						result++;
					}
				}
				return result;
			}
		}
		;

		/**
		 * Lower bound shared by every dimension, used for the min point and passed with getMax to
		 * linearGuess in random().
		 */
		public double getMin() {
			return 0.01;
		}
		public void setMin(WIMVehicleDataBestValue result) {
			result.setDimension(this.ordinal(),getMin());
		}
		public abstract void setMid(WIMVehicleDataBestValue result);
		public void setMax(WIMVehicleDataBestValue result) {
			result.setDimension(this.ordinal(),getMax());
		}
		public abstract double getMax();
		// return the number of available observations for this dimension
		public abstract int count(WIMVehicleObsList vehicles);
	}
	/**
	 * Search space for the optimiser: fixed min, mid and max points built once from the enum
	 * bounds, plus random candidates. The per-band observation counts taken at construction decide
	 * which temperature factors random() varies.
	 */
	static class WIMVehicleCalibrationSampleSpace extends SampleSpace< WIMVehicleDataBestValue> {
		private final WIMVehicleDataBestValue min;
		private final WIMVehicleDataBestValue mid;
		private final WIMVehicleDataBestValue max;
		private final int[] count=new int[WIMVehicleCalibrationSampleSpaceDimension.values().length];
		public WIMVehicleCalibrationSampleSpace(WIMVehicleObsList vehicles) {

			// Negative IDs set the three fixed points apart from random candidates, whose IDs
			// count up from 0.
			min=new WIMVehicleDataBestValue(-3);
			mid=new WIMVehicleDataBestValue(-2);
			max=new WIMVehicleDataBestValue(-1);
			for(WIMVehicleCalibrationSampleSpaceDimension d:WIMVehicleCalibrationSampleSpaceDimension.values()) {
				d.setMin(min);
				d.setMid(mid);
				d.setMax(max);
				count[d.ordinal()]=d.count(vehicles);
			}
		}

		public int numberOfDimensions() {
			return WIMVehicleCalibrationSampleSpaceDimension.values().length;
		}
		/**
		 * Counter shared by both random methods, so each candidate gets a new ID.
		 */
		private long ID=0;
		@Override
		public WIMVehicleDataBestValue random() throws Exception {
			WIMVehicleDataBestValue result=new WIMVehicleDataBestValue(ID++);
			result.impactFactor=super.linearGuess( 
					WIMVehicleCalibrationSampleSpaceDimension.impactfactor.getMin(),
					WIMVehicleCalibrationSampleSpaceDimension.impactfactor.getMax());
			// Sized to all five dimensions so ordinals index it directly. Slot 0 belongs to the
			// impact factor and is never passed to set. Bands left at 1.0 leave the impact factor
			// unchanged in getFactor.
			double[] temperatures=new double[WIMVehicleCalibrationSampleSpaceDimension.values().length];
			for(int i=0;i<temperatures.length;i++) {
				temperatures[i]=1.0;
			}
			// A band's factor is varied when it or the band below has observations, because
			// applyAsDouble interpolates a reading between its own band's factor and the next
			// band's. E.g. with data only below zero, the first two factors vary and the upper two
			// stay 1.0.
			if(count[WIMVehicleCalibrationSampleSpaceDimension.temperature_minus40.ordinal()]>0) {
				temperatures[WIMVehicleCalibrationSampleSpaceDimension.temperature_minus40.ordinal()]=super.linearGuess(
						WIMVehicleCalibrationSampleSpaceDimension.temperature_minus40.getMin(),
						WIMVehicleCalibrationSampleSpaceDimension.temperature_minus40.getMax());	
			}
			if(count[WIMVehicleCalibrationSampleSpaceDimension.temperature_zero.ordinal()]>0 || count[WIMVehicleCalibrationSampleSpaceDimension.temperature_minus40.ordinal()]>0 ) {
				temperatures[WIMVehicleCalibrationSampleSpaceDimension.temperature_zero.ordinal()]=super.linearGuess(
						WIMVehicleCalibrationSampleSpaceDimension.temperature_zero.getMin(),
						WIMVehicleCalibrationSampleSpaceDimension.temperature_zero.getMax());	
			}
			if(count[WIMVehicleCalibrationSampleSpaceDimension.temperature_plus40.ordinal()]>0|| count[WIMVehicleCalibrationSampleSpaceDimension.temperature_zero.ordinal()]>0) {
				temperatures[WIMVehicleCalibrationSampleSpaceDimension.temperature_plus40.ordinal()]=super.linearGuess(
						WIMVehicleCalibrationSampleSpaceDimension.temperature_plus40.getMin(),
						WIMVehicleCalibrationSampleSpaceDimension.temperature_plus40.getMax());	
			}
			if(count[WIMVehicleCalibrationSampleSpaceDimension.temperature_plus80.ordinal()]>0|| count[WIMVehicleCalibrationSampleSpaceDimension.temperature_plus40.ordinal()]>0) {
				temperatures[WIMVehicleCalibrationSampleSpaceDimension.temperature_plus80.ordinal()]=super.linearGuess(
						WIMVehicleCalibrationSampleSpaceDimension.temperature_plus80.getMin(),
						WIMVehicleCalibrationSampleSpaceDimension.temperature_plus80.getMax());	
			}
			result.tempFactor.set(
					temperatures[1],
					temperatures[2],
					temperatures[3],
					temperatures[4]
					);
			return result;
		}

		@Override
		public WIMVehicleDataBestValue random(WIMVehicleDataBestValue centroid, double radix) throws Exception {
			WIMVehicleDataBestValue result=new WIMVehicleDataBestValue(ID++);
			result.impactFactor=super.radixGuess( centroid.impactFactor,radix);
			double temp_minus40=super.radixGuess(centroid.tempFactor.temperatureFactors[0].factor,radix);	
			double temp_zero=super.radixGuess(centroid.tempFactor.temperatureFactors[1].factor, radix);
			double temp_plus40=super.radixGuess(centroid.tempFactor.temperatureFactors[2].factor,radix);	
			double temp_plus80=super.radixGuess(centroid.tempFactor.temperatureFactors[3].factor,radix);	
			result.tempFactor.set(

					temp_minus40,
					temp_zero,
					temp_plus40,
					temp_plus80
					);
			return result;
		}

		@Override
		public WIMVehicleDataBestValue min() throws Exception {
			return min;
		}

		@Override
		public WIMVehicleDataBestValue mid() throws Exception {
			return mid;
		}

		@Override
		public WIMVehicleDataBestValue max() throws Exception {
			return max;
		}

		public boolean inBounds(int dimension, double value) throws Exception {
			return false;
		}

	}

	@Override
	public String toString() {
		return "Ch "+this.channel.getChannelID()+": "+this.vehicles.size()+" vehicles";

	}

	/**
	 * Returns null when there are fewer than two observations. The search starts from the mid
	 * point, where every factor is 1.0. The observer gets a 10-iteration cap, a time limit of
	 * max_seconds in milliseconds (30 gives 30000) and targetErrorFraction as its target.
	 */
	public WIMVehicleDataBestValue compute(double targetErrorFraction,int max_seconds,
			WIMVehicleDataObjectiveFunction.WIMVehicleDataObjectiveFunctionOptions options,
			Predicate<Object> out
			) throws Exception {
		if(vehicles.size()<=1)
			return null;

		WIMVehicleDataObjectiveFunction objfunc=new WIMVehicleDataObjectiveFunction(vehicles,options);
		WIMVehicleCalibrationSampleSpace samplespace=	new WIMVehicleCalibrationSampleSpace(vehicles);
		WIMVehicleDataBestValue startingFrom=samplespace.mid();
		WIMVehicleCalibrationObserver observer=new WIMVehicleCalibrationObserver(out);
		observer.setMaxIterations(10);
		observer.setMaxTime(max_seconds*1000);
		observer.setTarget(targetErrorFraction);
		Optimiser opt=OptimiserFactory.stochastic();
		WIMVehicleDataBestValue result=(WIMVehicleDataBestValue) opt.optimise(samplespace, objfunc, observer,  startingFrom);

		return result;
	}
	/**
	 * Forwards optimiser debug output to the caller's predicate and ignores what it returns; a
	 * null predicate drops the output.
	 */
	static class WIMVehicleCalibrationObserver extends OptimiserObserver {
		Predicate<Object> out;
		private WIMVehicleCalibrationObserver(Predicate<Object> o) {
			super();
			this.out=o;
		}
		protected void debug(Object value) {
			if(out!=null)
				out.test(value);

		}

	}

	/**
	 * Accepts a record only when its class selector matches, and then adds the record's gross mass
	 * to that class's frequency distribution, so test both filters and accumulates.
	 */
	static class VehicleClassGVMDist implements Predicate<VehicleRec> {

		public VehicleClassGVMDist(WIMVehicleSelectionEnum e) {
			super();
			this.original=e.newGrossMassDist();
			this.vcTester=e;
		}

		public final UnivariateFrequencyDistribution original;
		protected final WIMVehicleSelectionEnum vcTester;
		@Override
		public boolean test(VehicleRec veh) {
			if(!vcTester.test(veh)) {
				return false;
			}
			double grossMass=VehicleFieldsEnum.mass.getNumber(veh).doubleValue();
			original.addObservation(grossMass);
			return true;

		}
	}
	
	/**
	 * Car mass per whole degree C: running counts and mass sums in one-degree bins from minC up to
	 * maxC-1, later reduced to per-degree means either as a distribution or as a fitted straight
	 * line.
	 */
	static class MassByTemperature  implements Predicate<VehicleRec> {

		private final Predicate<VehicleRec> selector;
		private final int[] countsByTemperature;
		private final double[] sumMassByTemperature;
		private final int minC;
		/**
		 * Records lighter than minCarWeight are rejected. Bins with fewer than minObsCount records
		 * are left out of getDistribution and computeLine.
		 */
		private int minCarWeight=100;
		private int minObsCount=10;
		Function<VehicleRec,Integer> getTemp;
		public MassByTemperature(Predicate<VehicleRec> selector, int minC, int maxC,Function<VehicleRec, Integer> getTemp) {
			this.selector = selector;
			this.minC=minC;
			// With -40 and 80 there are 120 bins: index 0 holds -40 and index 119 holds 79.
			this.countsByTemperature=new int[maxC-minC];
			this.sumMassByTemperature=new double[maxC-minC];
			this.getTemp=getTemp;
		}
		@Override
		public boolean test(VehicleRec veh) {
			if(!selector.test(veh)) {
				return false;
			}
			Integer tempC=this.getTemp.apply(veh);
			if(tempC==null) {
				return false;
			}
			double grossMass=VehicleFieldsEnum.mass.getNumber(veh).doubleValue();
			if(grossMass<this.minCarWeight) {
				return false;
			}
			// A temperature outside minC to maxC-1 gives an index out of range. The
			// ArrayIndexOutOfBoundsException is caught and the record rejected; e.g. 80 C gives
			// index 120 when there are 120 bins.
			try {
				int index=tempC-minC;
				this.countsByTemperature[index]++;
				this.sumMassByTemperature[index]+=grossMass;
			} catch(Exception ee) {

				return false;
			}
			return true;
		}
		/**
		 * Sets bin c to the mean mass at minC+c degrees when that bin has at least minObsCount
		 * records; sparser bins are not set.
		 */
		public UnivariateFrequencyDistribution getDistribution() {
			UnivariateFrequencyDistribution result=new UnivariateFrequencyDistribution(
					minC,countsByTemperature.length,
					1,1
					);
			for(int c=0;c<countsByTemperature.length;c++) {
				if(countsByTemperature[c]<this.minObsCount) {
				} else {
					double avg=this.sumMassByTemperature[c]/this.countsByTemperature[c];
					result.set(c, avg);
				}
			}
			return result;
		}
		/**
		 * Fits a line of mean car mass against temperature over bins with at least minObsCount
		 * records; e.g. bin 60 holding 12 records becomes the point (20, mean).
		 * LinearTemperatureFactor then turns the line into a per-temperature factor.
		 */
		public WIMVehicleDataBestValue.LinearTemperatureFactor computeLine() {
			ArrayList<Double> _xValues=new ArrayList<>();
			ArrayList<Double> _yValues=new ArrayList<>();
			for(int c=0;c<countsByTemperature.length;c++) {
				if(countsByTemperature[c]<this.minObsCount) {
				} else {
					double avg=this.sumMassByTemperature[c]/this.countsByTemperature[c];
					_xValues.add((double) (c+this.minC));
					_yValues.add(avg);
				}
			}
			// Line.bestFit takes primitive arrays, so the kept points are copied out of the lists
			// in the same order.
			double[] xValues=new double[_xValues.size()];
			double[] yValues=new double[_yValues.size()];
			for(int i=0;i<_xValues.size();i++) {
				xValues[i]=_xValues.get(i);
				yValues[i]=_yValues.get(i);
			}
			return new WIMVehicleDataBestValue.LinearTemperatureFactor(
					Line.bestFit(xValues, yValues));
		}

	}
	
}
