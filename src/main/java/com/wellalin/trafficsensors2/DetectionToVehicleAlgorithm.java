package com.wellalin.trafficsensors2;

import com.vaultagemedia.math.GeneralStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

//---------------------------------------------------------------------------------
public class DetectionToVehicleAlgorithm {

	public static final int VERSION = 22;

	public final DetectionToVehicleAlgorithmOptions options;
	protected final DetectionToVehicleAlgorithmContext context;
	private final DetectionClusterSpaceValidator validateSpacings;
	
	public DetectionToVehicleAlgorithm() {
		options = new DetectionToVehicleAlgorithmOptions();
		context = new DetectionToVehicleAlgorithmContext();
		validateSpacings = new DetectionClusterSpaceValidator(options.QC);
	}
	
	//---------------------------------------------------------------------------------
	public static class DetectionToVehicleAlgorithmContext {

		public boolean isSpeedLikely(double speedMS) {
			speedMS = Math.abs(speedMS);
			// Speeds in either direction strictly between 5 and 35 m/s count as likely.
			return speedMS > 5 && speedMS < 35;
		}


		public final DetectionClusterMetrics metrics = new DetectionClusterMetrics();

		public boolean isClusterIDSafe(long clusterID) {
			return clusterID > 10;
		}
	}




	//---------------------------------------------------------------------------------
	private void rebuildABTimeMatrix(final DetectionCluster cluster) {
		cluster.AxB_timesAsList = new ArrayList<Long>();
		
		// Rows index A detections and columns index B; the flat list holds the same values in
		// row-major order.
		cluster.AxB_times = new long[cluster.A().size()][cluster.B().size()];
		for(int a=0; a < cluster.A().size(); a++) {
			final DetectionEvent _A = cluster.A().allDetections(a); 
			for(int b=0; b < cluster.B().size(); b++) {
				final DetectionEvent _B = cluster.B().allDetections(b); 

				// Positive when B fires after A, negative when B fires first, so the sign shows
				// direction of travel.
				cluster.AxB_times[a][b] = _B.getTime() - _A.getTime();
				cluster.AxB_timesAsList.add(cluster.AxB_times[a][b]);
			}						
		}		
	}

	//---------------------------------------------------------------------------------
	/*
	 * try to figure out which detections work as axles and which don't
	 * 
	 */
	protected void convertDetectionsToAxles(
			final int reEntryNumber, 
			DetectionCluster cluster, 
			Consumer<DetectionCluster> out,
			Supplier<DetectionCluster> builder) {

		// Echoes are removed before the matrix is built, so the matrix only reflects surviving
		// detections.
		cluster.removeEchoes(options.LOCKOUT_A, options.LOCKOUT_B);

		// rebuild times matrix
		rebuildABTimeMatrix(cluster);
		
		// try to 'fix' it
		{
			final CoersionAlgorithmEnum.CoersionAlgorithm e = CoersionAlgorithmEnum.fix(cluster, options, context);
			if (e != null) {
				
				// changes times, so rebuild again
				rebuildABTimeMatrix(cluster);
				
				{
					cluster.coercedBy = e;
				}
				
			}
		}

		// now work through the vehicle passages inside the cluster
		{				
			final int MAX_COMPLEX_SPLITS = 5;
	
			// Only clusters with more than one detection on both sides go through splitting and
			// pairing; anything smaller is emitted unchanged below.
			if (cluster.A().size() > 1 && cluster.B().size() > 1) {
				
				// Bounds the recursion depth: each split re-enters with reEntryNumber+1, so past 5
				// nested splits the whole cluster is abandoned by exception.
				if (reEntryNumber > MAX_COMPLEX_SPLITS) {
					throw new TooManySplitsException(cluster);
				}
				
				// non-CPU intensive pattern recognitions
				
				if (biDirectional.standard8Detection2VehiclesFollowing.test(cluster)) {
	
					// Pattern checks run in a fixed order and the first match wins, so reordering
					// them changes how ambiguous clusters are split.
					final DetectionCluster[] clusters = cluster.splitAtIndex_AandB(4, builder);
					convertDetectionsToAxles(reEntryNumber+1, clusters[0], out, builder);
					convertDetectionsToAxles(reEntryNumber+1, clusters[1], out, builder);
					return;					
				}

				if (options.isBidirectional()) {
					
					// bi-directional traffic
					if (biDirectional.standard8Detection2VehiclesCrossing.test(cluster)) {
		
						final DetectionCluster[] clusters = cluster.splitAtIndex_AandB(4, builder);
						convertDetectionsToAxles(reEntryNumber+1, clusters[0], out, builder);
						convertDetectionsToAxles(reEntryNumber+1, clusters[1], out, builder);
						return;
						
					}
					
					// pattern - truck following a car in the opposite direction,
					// split after the first 4 detections
					if (biDirectional.standardTruckFollowingOppositeCar.test(cluster)) {
						
						final DetectionCluster[] clusters = cluster.splitAtIndex_AandB(4, builder);
						convertDetectionsToAxles(reEntryNumber+1, clusters[0], out, builder);
						convertDetectionsToAxles(reEntryNumber+1, clusters[1], out, builder);
						return;
						
					}
					
					
					// pattern - car following a truck in the opposite direction,
					// split before the last 4 detections
					if (biDirectional.standardCarFollowingOppositeTruck.test(cluster)) {
					
						// Splits before the last 4 detections, so the second cluster holds the
						// trailing 4.
						final DetectionCluster[] clusters = cluster.splitAtIndex_AandB(cluster.numberOfDetections()-4, builder);
						convertDetectionsToAxles(reEntryNumber+1, clusters[0], out, builder);
						convertDetectionsToAxles(reEntryNumber+1, clusters[1], out, builder);
						return;
					}
	
					//-------------------------------------------
					// three vehicles crossing, 12 detections: split into three clusters
					// of 4 detections each
					//
					if (biDirectional.standard12Detection3VehiclesCrossing.test(cluster)) {
						
						final DetectionCluster[] clusters1 = cluster.splitAtIndex_AandB(4, builder);
						// The second split works on the remainder of the first, giving three
						// consecutive blocks of 4.
						final DetectionCluster[] clusters2 = clusters1[1].splitAtIndex_AandB(4, builder);
						
						final DetectionCluster one=clusters1[0], two=clusters2[0], three=clusters2[1];
						
						convertDetectionsToAxles(reEntryNumber+1, one, out, builder);
						convertDetectionsToAxles(reEntryNumber+1, two, out, builder);
						convertDetectionsToAxles(reEntryNumber+1, three, out, builder);
						
						return;
					}
	
				} // if options.isBidirectional()
	
				// CPU intensive pattern recognition

				// default pattern - simple car
				BiPredicate<DetectionCluster, DetectionToVehicleAlgorithmOptions> sp = null;
				
				// is the matrix 4x4, therefore most likely?
				if (sp == null) {
					sp = PatternSimpleCar.match4DetectionsOnly(cluster.A(), cluster.B());
					if (sp == null) {
						sp = PatternSimpleCar.match4FuzzyAxleDetections(cluster.A(), cluster.B());
						if (sp == null) {
							sp = new IterateDetectionsToFindBestMatch();
						}				
					}
				}
				
				// the simple car patterns can leave un-used detections. This won't get fixed
				// unless we manually remove them.
				sp.test(cluster, options);			
				// Must run after pairing, since it keys off pairing being null on added
				// detections.
				removeUnpairedAddedDetections(cluster);
				

				// if the cluster contains detections in A which cannot be sensibly
				// assigned to those in B then it should be split, validateSpacings.getSplitPoint
				// finds where.
				long splitPoint = validateSpacings.getSplitPoint(cluster);
				// A split point of 0 means no split is needed; otherwise both halves are processed
				// again recursively.
				if (splitPoint != 0) {

					final DetectionCluster[] clusters = cluster.splitAtTime(splitPoint, builder, true);
					convertDetectionsToAxles(reEntryNumber+1, clusters[0], out, builder);
					convertDetectionsToAxles(reEntryNumber+1, clusters[1], out, builder);
				}
				else {	

					// the final gatekeeper before the cluster is passed on
					if (options.MAX_SPEED_KPH > 0) {
											
						// Speeds above the limit are cleared rather than rejected, so the cluster
						// is still emitted.
						if (cluster.speedKph() > options.MAX_SPEED_KPH) {
							
							cluster.resetSpeeds();
						}
					}
					
					out.accept(cluster);
				}
				return;
			}

			out.accept(cluster);
		}
	}

	
	
	//=================================================================================
	static class Verify2AxleMaxWheelbase implements Predicate<DetectionCluster> {

		final private DetectionToVehicleAlgorithmOptions options;
		
		Verify2AxleMaxWheelbase(DetectionToVehicleAlgorithmOptions o) {
			options = o;
		}
		
		//---------------------------------------------------------------------------------
		// is the cluster worth interest?
		@Override
		public boolean test(DetectionCluster cluster) {

			// only 2 axle vehicles are checked
			if (cluster.pairs.size() != 2)
				return true;
				
			// The spacing of the second pair is the one checked against the maximum 2-axle
			// wheelbase.
			double spacingM = cluster.pairs.get(1).spacingM();			
			if (spacingM > options.QC.max2axlewheelbase.getAsDouble()) {
				return false;
			}															
			return true;
		}
	}
	
	//---------------------------------------------------------------------------------
	private int removeUnpairedAddedDetections(DetectionCluster cluster) {
		int removedCount = 0;
		
		for(DetectionEvent evt : cluster.A()) {
			if (evt.wasAdded() && evt.pairing == null) {
				evt.markForRemoval();
				removedCount++;
			}
		}

		for(DetectionEvent evt : cluster.B()) {
			if (evt.wasAdded() && evt.pairing == null) {
				evt.markForRemoval();
				removedCount++;
			}
		}
		
		// cleanup
		if (removedCount > 0) {
			cluster.cleanupRemovedDetections();
		}
		
		return removedCount;
	}
	
	//---------------------------------------------------------------------------------
	static class UniDirectionalPatterns {
		final Predicate<DetectionCluster> standard8Detection2VehiclesFollowing = new PatternCarsFollowing();
	}	
	
	//---------------------------------------------------------------------------------
	static class BiDirectionalPatterns extends UniDirectionalPatterns {		
		final Predicate<DetectionCluster> standard8Detection2VehiclesCrossing = new Pattern2CarsCrossing();
		final Predicate<DetectionCluster> standard12Detection3VehiclesCrossing = new Pattern3CarsCrossing();
		final Predicate<DetectionCluster> standardCarFollowingOppositeTruck = new PatternCarFollowingTruck();
		final Predicate<DetectionCluster> standardTruckFollowingOppositeCar = new PatternTruckFollowingCar();
	}

	private final BiDirectionalPatterns biDirectional = new BiDirectionalPatterns();


	//=================================================================================
	/**
	 * Exception raised when the standard algorithms have broken up the detection
	 * set into many smaller clusters in an attempt to find sensible outcome.
	 */
	public static class TooManySplitsException extends RuntimeException {
		
		public final DetectionCluster cluster;
		
		private static final long serialVersionUID = 1L;
		
		public TooManySplitsException(DetectionCluster c) {
			cluster = c;
		}
	}


	//=================================================================================
	
	//---------------------------------------------------------------------------------
	enum ComputeSpeedModes {
		method1 {
			@Override
			public List<Long> compute(DetectionCluster cluster, double firstAxleSpeedMs, DetectionToVehicleAlgorithmOptions options) {

				// a simple fuzzy logic approach designed to smooth out data. it works by increasing the score
				// of a particular speed by certain amount, but also slightly increasing adjacent speeds (effectively a moving
				// average). it also penalises low speeds
				
				
									
				// these fuzzy values change depending on whether the speed is above or below 10 km/h
				final double[] fuzzyWeightingFactorsHigh = {1.0, 0.8, 0.6, 0.4, 0.2, 0.1};
				final double[] fuzzyWeightingFactorsLow = {1, .5, .1};
				
				double[] speeds = new double[301];						
				// Each A-to-B time difference votes for the speed it implies, so the matrix must
				// be rebuilt before this runs.
				for(Long t : cluster.AxB_timesAsList) {
		
					final int speedKph = options.SPACING.getSpeedKph(t);
					
					final double[] fuzzyWeightingFactors = (Math.abs(speedKph) > 10) 
							? fuzzyWeightingFactorsHigh 
							: fuzzyWeightingFactorsLow
							;
					
					// Index 150 is 0 km/h, so the 301 slots cover -150..+150 km/h; a speed outside
					// that range throws, and the empty catch then skips the increment.
					int speedArrayIndex = speedKph+150;
					
					// fuzzy increment
					try {						
						speeds[speedArrayIndex]+=fuzzyWeightingFactors[0];	
					} 
					catch(Exception e){					
					} 
					
					// fuzzy increment, +ve speed values
					try {	
						// Spreads the weights over neighbouring speeds; near the upper edge the
						// loop stops at the first index past the array and the remaining weights
						// are dropped.
						for(int i=1; i<fuzzyWeightingFactors.length; i++)  {
							speeds[speedArrayIndex+i]+=fuzzyWeightingFactors[i];	
							
						}
					} 
					catch(Exception e){					
					} 
		
					// fuzzy increment, -ve speed values
					try {	
						// Same spread on the lower side; near -150 km/h the first negative index
						// throws and ends the spread early.
						for(int i=1; i<fuzzyWeightingFactors.length; i++)  {
							speeds[speedArrayIndex-i]+=fuzzyWeightingFactors[i];	
							
						}
					} 
					catch(Exception e){					
					} 
					
				}
		
				// penalise speeds below 20 km/h in either direction, the closer to 0 the stronger
				for(int speedKph=-19; speedKph<=19; speedKph++) {
					int speedArrayIndex = speedKph+150;
					// Scales the score linearly by distance from zero: 10 km/h keeps half (10/20 =
					// 0.5), 0 km/h is zeroed, and from 20 km/h upward nothing is reduced.
					final double reduceFactor = Math.abs(speedKph/20.0);
					speeds[speedArrayIndex]*=reduceFactor;
				}
				
				double mostLikelySpeedKph=0;
				double maxValue=0;
		
				// pick the speed with the highest score
				for(int speedArrayIndex=0; speedArrayIndex<speeds.length; speedArrayIndex++) {

					// Strict comparison keeps the lowest index on ties; if every score is zero the
					// result stays 0 km/h.
					if (speeds[speedArrayIndex] > maxValue) {
						maxValue = speeds[speedArrayIndex];
						
						mostLikelySpeedKph = (speedArrayIndex-150);
					}
				}
				
				List<Long> result = new ArrayList<Long>();
				// The chosen km/h is converted to m/s (divide by 3.6) and then to a time across
				// the sensor spacing, e.g. 36 km/h gives 10 m/s.
				result.add(options.SPACING.getMSecs(mostLikelySpeedKph/3.6));
				return result;
			}
			
		}, method2 {
			@Override
			public List<Long> compute(DetectionCluster cluster, double firstAxleSpeedMs, DetectionToVehicleAlgorithmOptions options) {
				
				List<Long> result = new ArrayList<Long>();
				
				// if this is true then the wave algorithms can't work
				if (cluster.AxB_timesAsList.size() < 2)
					return result;
									
				firstAxleSpeedMs = Math.abs(firstAxleSpeedMs);
				
				// sort values by smallest first
				Collections.sort(cluster.AxB_timesAsList);									
				
				final ComputeLocalMinimae clm = new ComputeLocalMinimae(cluster.AxB_timesAsList);
				
				// slow first axle: use a fixed difference cutoff
				if (firstAxleSpeedMs > 0 && firstAxleSpeedMs < 6)
					clm.differenceCutoffValue = 150;
				
				clm.exec();
				for(ComputeLocalMinimae.LocalMinimae lm : clm.result) {
					
					// skip zero values
					if (lm.value==0)
						continue;
					
					result.add(lm.value);
				}
				return result;
			}
		} , method3 {

			@Override
			public List<Long> compute(DetectionCluster cluster, double firstAxleSpeedMs, DetectionToVehicleAlgorithmOptions options) {
				// pretend that the sensors are 1 dimensional and the cars are not accelerating, needs the two means of A and B
				
				double[] X = new double[cluster.A().size()];
				double[] Y = new double[cluster.B().size()];
				
				int i=0;
				for(DetectionEvent _A : cluster.A()) {
					X[i] = _A.getTime();
					i++;
				}

				i=0;
				for(DetectionEvent _B : cluster.B()) {
					Y[i] = _B.getTime();
					i++;
				}

				final double X_ = GeneralStats.average(X);
				final double Y_ = GeneralStats.average(Y);
				
				// The difference of mean B time and mean A time is the transit time for a
				// constant-speed vehicle; an empty A or B side is not guarded here.
				final double diff = Y_-X_;
				
				List<Long> result = new ArrayList<Long>();

				// could be positive or negative	
				result.add((long) diff);
				
				return result;
			}};

		public abstract List<Long> compute(DetectionCluster cluster, double firstAxleSpeedMs, DetectionToVehicleAlgorithmOptions options);
		
	}	


	//=================================================================================
	static class RebuildMetrics {
		
		private final DetectorSpacing sensorSpacing;

		double L;
		double S;
		long Td;
		long Tc;
		
		protected RebuildMetrics(DetectorSpacing sensorSpacingM) {
			sensorSpacing = sensorSpacingM;
		}

		// L Td			
		public void setFromTd_and_L(long td, double l) {
			Td = td;
			L = l;
			
			// Td is in milliseconds, so a length of 4.5 m over 300 ms gives 15 m/s.
			S = L / (Td / 1000.0);					
			Tc = sensorSpacing.getMSecs(S);
		}
		
		// L Tc			
		public void setFromTc_and_L(long tc, double l) {
			Tc = tc;
			L = l;
		
			S = sensorSpacing.getSpeedMS(Tc);
			// S of zero makes this division infinite, and the cast then gives Long.MAX_VALUE.
			Td = (long) (1000.0 * L / S);
		}
		
		// S L			
		public void setFromS_and_L(double s, double l) {
			S = s;
			L = l;
			
			Tc = sensorSpacing.getMSecs(S);
			Td = (long) (1000.0 * L / S);
		}
		
		// S Td			
		public void setFromS_and_Td(double s, long td) {
			S = s;
			Td = td;
					
			Tc = sensorSpacing.getMSecs(S);
			// Inverse of the Td formula: 15 m/s over 300 ms gives L = 4.5 m.
			L = S * Td / 1000.0;
		}
	}
}
