/*
 * Decides whether, and where, a vehicle's path crosses one line. Each detection box is reduced to
 * a ground point by PositionInBoxThatConnectsToGround. Each pair of consecutive detections is then
 * passed to the crossedLine predicate as a segment. The first-crossing and all-crossings methods
 * scan a trajectory this way and report the earlier detection of each crossing pair.
 */
package solvedex.tupiai.trajectory;

import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.opencv.pipeline.Rect2dPlusConfidence;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Function;

public class VehicleTrajectoryCrossedLineComputer {
	public int channelID;
	final BiPredicate<XYPoint,XYPoint> crossedLine;
	
	private Function<Rect2dPlusConfidence, XYPoint> getGroundPosition = new PositionInBoxThatConnectsToGround();
	
	public VehicleTrajectoryCrossedLineComputer( BiPredicate<XYPoint,XYPoint> cL  ) {
		crossedLine = cL;
	}
	
	/**
	 * 
	 * @return null if no crossing found
	 * @throws Exception
	 */
	public DetectedObjectPlusAnalysis getFirstCrossingPoint( List<DetectedObjectPlusAnalysis> vehicleTrajectory ) throws Exception {
		int index = getIndexOfFirstCrossing( vehicleTrajectory );
		if( index <0 )
			return null;
		return vehicleTrajectory.get(index);
	}
	
	/**
	 * 
	 * @return negative one if no crossing found
	 */
	public int getIndexOfFirstCrossing( List<DetectedObjectPlusAnalysis> vehicleTrajectory ) {
		if( crossedLine == null )
			return -1;
		// Pairs are (i-1, i), and the earlier index is returned: a crossing between entries 2 and
		// 3 yields 2. Lists with fewer than two entries yield -1.
		for( int i=1; i<vehicleTrajectory.size(); i++ ) {
			boolean didCross = didCross(vehicleTrajectory.get(i-1).source,vehicleTrajectory.get(i).source);
			if( didCross )
				return i-1;
		}
		return -1;
	}
	
	public List<DetectedObjectPlusAnalysis> getAllCrossingPoints( List<DetectedObjectPlusAnalysis> vehicleTrajectory ) throws Exception {
		List<DetectedObjectPlusAnalysis> result = new ArrayList<DetectedObjectPlusAnalysis>();
		List<Integer> indexes = getIndexesOfAllCrossings( vehicleTrajectory );
		for( Integer index : indexes )
			result.add(vehicleTrajectory.get(index));
		return result;
	}
	
	public List<Integer> getIndexesOfAllCrossings( List<DetectedObjectPlusAnalysis> vehicleTrajectory ) {
		List<Integer> result = new ArrayList<Integer>();
		if( crossedLine == null )
			return result;
		// Every crossing pair is recorded, so a path that goes over the line and back gives two
		// indexes.
		for( int i=1; i<vehicleTrajectory.size(); i++ ) {
			boolean didCross = didCross(vehicleTrajectory.get(i-1).source,vehicleTrajectory.get(i).source);
			if( didCross )
				result.add(i-1);
		}
		return result;
	}
	
	
	public boolean didCross( Rect2dPlusConfidence p1, Rect2dPlusConfidence p2 ) {
		// The ground point is the horizontal middle of the box at a vertical fraction that depends
		// on the object's class.
		XYPoint P1 = getGroundPosition.apply(p1);
		XYPoint P2 = getGroundPosition.apply(p2);
		return crossedLine.test(P1, P2);
	}
	

}
