/*
 * Scores how likely two detections are the same large vehicle across frames. The class test, the
 * area ratio and the horizontal offset each act as a gate that returns 0. Only when all pass is
 * the offset score returned, so area filters but never scales the result.
 */
package solvedex.tupiai.trajectory;

import solvedex.traffic.formats.XYArea;
import solvedex.tupiai.opencv.DetectedObject;

import java.util.function.ToDoubleBiFunction;

public class DetectedObjectPlusAnalysisComparator implements ToDoubleBiFunction<DetectedObjectPlusAnalysis,DetectedObjectPlusAnalysis> {

	ToDoubleBiFunction<DetectedObject,DetectedObject> areaScore = new AreaScore();
	ToDoubleBiFunction<DetectedObject,DetectedObject> classIndexScore = new VehicleClassIndexScore();
	ToDoubleBiFunction<DetectedObject,DetectedObject> distanceScore = new DistanceScore();

	
	public static class AreaScore implements ToDoubleBiFunction<DetectedObject,DetectedObject>{
		
		private double MIN_DIFFERENCE = 0.5;
		
		@Override
		public double applyAsDouble(DetectedObject A, DetectedObject B) {

			XYArea a = A.getArea();
			XYArea b = B.getArea();
			
			// Divides the smaller size by the larger, so the ratio falls in (0,1]. For example, 40
			// and 100 give 0.4, which is below 0.5, hence 0.
			double fraction = (a.getSize()) > (b.getSize()) ? 
					
					b.getSize() / a.getSize() : a.getSize()/b.getSize();
					
			if(fraction<MIN_DIFFERENCE) 
				return 0;
			
			return fraction; 
			
		}
		
	}
		
		public static class VehicleClassIndexScore implements ToDoubleBiFunction<DetectedObject, DetectedObject>{
			
			public VehicleClassIndexScore() {
				
			}
			
			@Override
			public double applyAsDouble(DetectedObject a, DetectedObject b) {

				if( ! a.isLargeVehicle()) 
					return 0;
				
				if( ! b.isLargeVehicle()) 
					return 0;
				
				// Only the same class scores 1, and any other value fails the gate in
				// applyAsDouble.
				if(a.classIndex != b.classIndex) 
					return 0.5;

				return 1;
				
			}
		}

		public static class DistanceScore implements ToDoubleBiFunction<DetectedObject, DetectedObject>{

			private double MAX_FRACTION_DIFFERENCE = 0.2;
			
			@Override
			public double applyAsDouble(DetectedObject a, DetectedObject b) {

				// The reference length is the mean box width, and only the horizontal centre
				// distance counts.
				double length = (a.getArea().width + b.getArea().width)/2;
				
				double distanceX = Math.abs(a.getCenterOfBoundingRect().getDistanceTo(b.getCenterOfBoundingRect()).x);
				
				if(distanceX > length)
					return 0;
				
				distanceX = (distanceX / length);

				if(distanceX > MAX_FRACTION_DIFFERENCE)
					return 0;
				
				// Linear falloff: widths 40 and 60 give a length of 50. An offset of 5 is 0.1 of
				// that and scores (0.2-0.1)/0.2 = 0.5; an offset of 0 scores 1.
				return (MAX_FRACTION_DIFFERENCE - distanceX) / MAX_FRACTION_DIFFERENCE;
				
			}
			
		}
		
		@Override
		public double applyAsDouble(DetectedObjectPlusAnalysis current, DetectedObjectPlusAnalysis next) {
			
			double vehClassIndexScoreValue = classIndexScore.applyAsDouble(current.source,next.source);
			
			if(vehClassIndexScoreValue!=1)
				return 0;
			
			double areaScoreValue = areaScore.applyAsDouble(current.source,next.source);
			
			if( areaScoreValue==0 )
				return 0;

			double distanceScoreValue = distanceScore.applyAsDouble(current.source,next.source);
			
			if( distanceScoreValue==0 )
				return 0;
			
			return distanceScoreValue;
			
		}
	

}
