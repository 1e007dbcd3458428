/*
 * Collects, frame by frame, the detections flagged in otherRuleConfidences slot 0 (the slot
 * BestScoreObjectDetector writes). Each is mapped to a scene anchor point on the VR model, with
 * CROSSING as the preferred surface. Each test call appends one FrameWithSupervisors, so iteration
 * yields frames in the order they were fed. A detection that overlaps one already kept in the same
 * frame merges into that entry. Entries whose anchor point lies on a crossing get
 * conditionEvents[0] set.
 */
package solvedex.tupiai.trajectory;

import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.opencv.DetectedObject;
import solvedex.tupiai.opencv.DetectedObjectsInFrame;
import solvedex.tupiai.vrmodel.ImageAnchorPoint;
import solvedex.tupiai.vrmodel.SurfaceTypeEnum;
import solvedex.tupiai.vrmodel.VRModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class CrossingSupervisorTrajectoryComputer implements Predicate<DetectedObjectsInFrame>,AutoCloseable,Iterable<CrossingSupervisorTrajectoryComputer.FrameWithSupervisors>{

	public final int pixelSearchRadius;
	
	private final VRModel vrModel;
	
	private final List<FrameWithSupervisors> frames = new ArrayList<>();
	
	public static class FrameWithSupervisors extends DetectedObjectPlusAnalysisList{

        final VRModel vrModel;
				
		private static final long serialVersionUID = 1L;

        FrameWithSupervisors(VRModel vrModel){

        	this.vrModel=vrModel;
        	
        }
        /**
         * Returns the first existing entry that overlaps d instead of adding it, so a frame keeps
         * one entry per overlapping group.
         */
        private DetectedObjectPlusAnalysis addPotentialObject(DetectedObject d,SurfaceTypeEnum preferredSurfaceType,int pixelSearchRadius) {
        	
			for(DetectedObjectPlusAnalysis existing : this) {
				
				if(this.doesOverlap(d,existing.source)) {
					
					return existing;
					
				}
        	
			}
			
			XYPoint representativeRawPixel = d.getBottomOfBoundingRect(); 
			
			DetectedObjectPlusAnalysis trajectory = null;
			
			// The bottom of the bounding box is the point looked up. When no anchor point is found
			// within the radius, the entry is stored without an anchor or a corrected box.
			ImageAnchorPoint ap = vrModel.getCoordinateFromPixel(representativeRawPixel, pixelSearchRadius, preferredSurfaceType);
			
			if(ap!=null) {
				
				XYPoint offsetValue = new XYPoint();
				
				// Offset from the raw pixel to the anchor pixel, used to shift the box; for
				// example, raw (100,200) and anchor (103,198) give (3,-2).
				offsetValue.x = ap.getPixel().x - representativeRawPixel.x;
				offsetValue.y = ap.getPixel().y - representativeRawPixel.y;
				
				trajectory = new DetectedObjectPlusAnalysis(d,ap,offsetValue); 
				
			}else {
				
				trajectory = new DetectedObjectPlusAnalysis(d);
				
			}
			
			
			this.add(trajectory);
			
			return trajectory;
			
		}
		/**
		 * Overlap means either box contains the other's centre, so a small box inside a large one
		 * counts even when the reverse test fails.
		 */
		private boolean doesOverlap(DetectedObject a,DetectedObject b) {
				
				if(a.isInside(b.getCenterOfBoundingRect()))
					return true;
				
				if(b.isInside(a.getCenterOfBoundingRect()))
					return true;
				
				return false;
	        }


	}
	
	private IsSupervisorCrossingCondition supervisorOnCrossing = new IsSupervisorCrossingCondition();
	
	public CrossingSupervisorTrajectoryComputer(VRModel vrModel,int pixelSearchRadius) {
		
		this.vrModel=vrModel;
		this.pixelSearchRadius=pixelSearchRadius;
		
	}
	
	@Override
	public boolean test(DetectedObjectsInFrame objectsInOneFrame) {
		
		FrameWithSupervisors frame = new FrameWithSupervisors(vrModel);
		
		frames.add(frame);
		
		for(DetectedObject d : objectsInOneFrame) {
			
			if(d.otherRuleConfidences[0]>0) {

				DetectedObjectPlusAnalysis traj = frame.addPotentialObject(d,SurfaceTypeEnum.CROSSING,pixelSearchRadius); 
				
				// An entry reached through an overlap is tested again, so a merged detection can
				// still flag it.
				if(supervisorOnCrossing.test(traj)) {
					
					traj.conditionEvents[0]=true;
					
				}
			}
			
			
		}
		
		// Returns true unconditionally, so no frame is rejected.
		return true; 
	}

	@Override
	public void close() {
		
		int missing=0;
		
		for(FrameWithSupervisors frame : frames) {
			
			if(frame.size()>0) {
				
				for(DetectedObjectPlusAnalysis analysis : frame) {
					
					
				}
				
			}else {
				
				missing++;
				
			}
		}
		
		
	}

	@Override
	public Iterator<FrameWithSupervisors> iterator() {
		
		return frames.iterator();
		
	}

}
