/*
 * Collects detection frames one at a time and links detections in consecutive frames into
 * trajectories. Each call to test appends a frame, in call order, to the shared
 * TimeSeriesOfDetectedObjectFrames. compute then walks each adjacent pair of frames: for every
 * object of the earlier frame, getBest finds the highest-scoring unlinked object of the later
 * frame, and compute connects the two. compute then returns the objects marked as trajectory
 * starts. The counting methods add up per-frame tallies over the stored frames, so all frames must
 * be added before compute runs.
 */
package solvedex.tupiai.trajectory;

import solvedex.tupiai.opencv.DetectedObject;
import solvedex.tupiai.opencv.DetectedObjectsInFrame;
import solvedex.tupiai.vrmodel.SceneGeometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleBiFunction;

public class TrajectoryComputer implements Predicate<DetectedObjectsInFrame> {

	public final SceneGeometry geometry;
	/**
	 * Frames build up here and are never cleared, so they stay in place across compute calls.
	 */
	private TimeSeriesOfDetectedObjectFrames allFrames = new TimeSeriesOfDetectedObjectFrames();

	
    public TrajectoryComputer( SceneGeometry geometry ) {
    	this.geometry = geometry;
    }
    
    public int numberOfFrames() {
    	return allFrames.numberOfFrames();
    }
    
    public int numberOfObjects() {
    	return allFrames.numberOfObjects();
    }
    

    public int numberOfLargeVehicles() {
    	return allFrames.numberOfLargeVehicles();
    }
    
    public int numberOfMatchedObjects( double aboveScore ) {
    	return allFrames.numberOfMatchedObjects( aboveScore );
    }
    
    
    /**
     * Stays 0 until compute has run; compute resets it on entry and sets it to the number of
     * trajectory starts it returns.
     */
    public int numberOfLastComputedVehicles() {
    	return lastComputedVehicles;
    }
    
	@Override
    public boolean test( DetectedObjectsInFrame objectsInFrame ) {
    	// Always accepts the frame, so every frame passes through this predicate.
    	return allFrames.test( objectsInFrame );
    }
	
	/**
	 * Pairs a candidate with its score; score starts at the default 0, so a candidate must score
	 * above zero to be chosen.
	 */
	static class BestDetectedObjectPlusAnalysis {
		DetectedObjectPlusAnalysis trajectory;
		public double score;
		
		BestDetectedObjectPlusAnalysis(DetectedObjectPlusAnalysis t) {
			this.trajectory = t;
		}
	}


	private int lastComputedVehicles = 0;
    
    public DetectedObjectPlusAnalysisList compute( ToDoubleBiFunction<DetectedObjectPlusAnalysis,DetectedObjectPlusAnalysis> test ) {
    	lastComputedVehicles = 0;
    	BestDetectedObjectPlusAnalysis bestCurrentThatMatchesPrev = null;

    	// Starts at 1 so each step links frame i-1 to frame i; with fewer than two frames nothing
    	// is linked.
    	for(int i=1;i<allFrames.frames.size();i++) {
    		DetectedObjectTrajectoriesInFrame prev = allFrames.frames.get(i-1);
    		DetectedObjectTrajectoriesInFrame curr = allFrames.frames.get(i);
    		for( DetectedObjectPlusAnalysis objPrev : prev ) {
	    		
    			bestCurrentThatMatchesPrev = curr.getBest( objPrev, test );
	    		if( bestCurrentThatMatchesPrev!=null ) {
	    			if( objPrev.connections.next==null && bestCurrentThatMatchesPrev.trajectory.connections.previous!=null ) {
	    				//this condition should never happen
	    				//need to come up with a tie break here
	    			}
	    			// The link runs from the later object back to the earlier one and carries the
	    			// score returned by test.
	    			bestCurrentThatMatchesPrev.trajectory.connect(objPrev,bestCurrentThatMatchesPrev.score);
	    		}
	    	}
    	}
    	
    	DetectedObjectPlusAnalysisList result = new DetectedObjectPlusAnalysisList();
    	// Scans every frame, not just the first, because an object marked as starting can appear
    	// in any frame.
    	for(int i=0; i<allFrames.frames.size(); i++) {
    		DetectedObjectTrajectoriesInFrame frame = allFrames.frames.get(i);
    		for( DetectedObjectPlusAnalysis obj : frame )
    			if( obj.connections.getEndPointType() == DetectedObjectTrajectoryEndPointEnum.starting )
    				result.add(obj);
    	}
    	
    	lastComputedVehicles = result.size();
    	return result;
    }

    public static class DetectedObjectTrajectoriesInFrame extends DetectedObjectPlusAnalysisList {
 
    	private static final long serialVersionUID = 1L;
	    
	    /**
	     * Greedy pick: the candidate with the highest score that has no previous link wins.
	     * Because the comparison is strict, a tie keeps the earlier candidate. For scores 0.4, 0.9
	     * and 0.9 on unlinked candidates, the first 0.9 is chosen. If every score is 0 or below,
	     * or every candidate is already linked, null is returned.
	     */
	    public BestDetectedObjectPlusAnalysis getBest( DetectedObjectPlusAnalysis compare, ToDoubleBiFunction<DetectedObjectPlusAnalysis,DetectedObjectPlusAnalysis> test ) {
	    	BestDetectedObjectPlusAnalysis best = new BestDetectedObjectPlusAnalysis(null);
	    	
	    	for( DetectedObjectPlusAnalysis nextTrajectory : this ) {
	    		double nextScore = test.applyAsDouble( compare, nextTrajectory );
	    		if( nextScore > best.score && nextTrajectory.connections.previous==null ) {
	    			best.score = nextScore;
	    			best.trajectory = nextTrajectory;
	    		}    		
	    	}
	    	return best.score>0 ? best : null;
	    }
	    
	    public int numberOfMatchedObjects( double aboveScore ) {
	    	int result = 0;
	    	for(DetectedObjectPlusAnalysis traj : this ) {
	    		// The threshold is inclusive, and objects with no next link are never counted.
	    		if( traj.connections.next!= null && traj.connections.nextScore >= aboveScore )
	    			result++;
	    	}
	    	return result;
	    }
	    
	    public int numberOfLargeVehicles() {
	    	int result = 0;
	    	for(DetectedObjectPlusAnalysis traj : this ) {
	    		if( traj.source.isLargeVehicle())
	    			result++;
	    	}
	    	return result;
	    }
	}
	
    public static class TimeSeriesOfDetectedObjectFrames implements Predicate<DetectedObjectsInFrame>, Iterable<DetectedObjectTrajectoriesInFrame>{
	    final public List<DetectedObjectTrajectoriesInFrame> frames = new ArrayList<>();
	    
	    @Override
	    public boolean test( DetectedObjectsInFrame objectsInFrame) {
	    	// Builds a new frame list from the detections and appends it, so the order of stored
	    	// frames matches the order of calls.
	    	DetectedObjectTrajectoriesInFrame frame = new DetectedObjectTrajectoriesInFrame();
	    	for( DetectedObject object : objectsInFrame )
	    		frame.add(object);
	     	frames.add(frame);
	     	return true;
	    }
	    
	    public int numberOfFrames() {
	    	return frames.size();
	    }
	    
	    public int numberOfLargeVehicles() {
	    	int result = 0;
	    	for( DetectedObjectTrajectoriesInFrame f : frames )
	    		result += f.numberOfLargeVehicles();
	    	return result;
	    }
	    
	    public int numberOfObjects() {
	    	int result = 0;
	    	for( DetectedObjectTrajectoriesInFrame f : frames )
	    		result += f.size();
	    	return result;
	    }
	    
	    public int numberOfMatchedObjects( double aboveScore ) {
	    	int result = 0;
	    	for( DetectedObjectTrajectoriesInFrame f : frames )
	    		result += f.numberOfMatchedObjects( aboveScore );
	    	return result;
	    }
	
		@Override
		public Iterator<DetectedObjectTrajectoriesInFrame> iterator() {
			return frames.iterator();
		}
    }

}
