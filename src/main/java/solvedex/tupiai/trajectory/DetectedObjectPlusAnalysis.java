/*
 * Wraps one detected object with analysis attached later: the scene anchor point and shifted box,
 * the trajectory it joins, speed, condition flags, a lazily created preliminary estimate, and
 * links to its neighbours in time. Frame ID and time are read from and written to the wrapped
 * object. connect links two entries both ways, and DetectedObjectPlusAnalysisConnections derives
 * chain length and end-point type from those links. ObjectTrajectory.reconnect rebuilds the links
 * for a whole list.
 */
package solvedex.tupiai.trajectory;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.XYArea;
import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.opencv.DetectedObject;
import solvedex.tupiai.vrmodel.ImageAnchorPoint;
import solvedex.tupiai.vrmodel.ScenePolygon;

import java.util.ArrayList;
import java.util.List;

public class DetectedObjectPlusAnalysis extends LatLongCoordinate implements TimedObject{

	private static final long serialVersionUID = 1L;
	
	
	public ObjectTrajectory trajectory;
	
	public final DetectedObject source;
	
	public int computedClassIndex;
	public final XYArea anchorPoint_CorrectedBox;

	public final ImageAnchorPoint anchorPoint;
	
	public double estimatedSpeedMS;
	
	public DetectedObjectPlusAnalysis(DetectedObject s) {
		this(s,null,null);
	}
	
	public DetectedObjectPlusAnalysis(DetectedObject detOb,ImageAnchorPoint ap,XYPoint offsetValue) {
		
		this.source=detOb;
		
		this.anchorPoint = ap;
		
		// The corrected box exists only when an offset is given, so the single-argument
		// constructor leaves both anchor fields null.
		this.anchorPoint_CorrectedBox = offsetValue != null ? detOb.offset(offsetValue) : null ;

	}

	public long getFrameID() {

		return source.frameID;
		
	}
	
	public void setTime(long value) {
		
		source.time = value;
		
	}
	
	@Override
	public long getTime() {
		
		return source.getTime();
		
	}

	public long getTrajectoryID() {
		
		// 0 stands for no trajectory assigned.
		if(trajectory==null)
			return 0;
		
		return trajectory.ID;
	}
		
	
	public double estimatedSpeedKph() {

		// Metres per second times 3.6; for example, 10 m/s gives 36 km/h.
		return this.estimatedSpeedMS * 3.6; 
		
	}
	
	
	/**
	 * Four flags, printed by toString. Slot 0 is set by CrossingSupervisorTrajectoryComputer when
	 * the anchor lies on a crossing.
	 */
	public final boolean[] conditionEvents = new boolean[4];
	
	public static class DetectedObjectTrajectoryData_PreliminaryEstimate{
		
		public final XYPoint distanceFromCamera = new XYPoint();
		
		public XYPoint estimatedGroundXY;
		
		public List<ScenePolygon> zones; 
		
		public boolean setZone(ScenePolygon zone) {
			
			if(zone==null)
				return false;
			
			// Replaces any earlier list with one holding only this zone. A null zone leaves the
			// list untouched and returns false.
			zones = new ArrayList<>();
			
			return zones.add(zone);
			
		}
		
		public ScenePolygon getFirstZone() {
			
			if(zones==null)
				return null; 
			
			if(zones.size()==0)
				return null;

			return zones.get(0);
			
		}
	}
	
	private DetectedObjectTrajectoryData_PreliminaryEstimate estimate = null;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public DetectedObjectTrajectoryData_PreliminaryEstimate getPreliminary(){
		
		if(estimate==null) {
			
			estimate = new DetectedObjectTrajectoryData_PreliminaryEstimate();
			
		}
		
		return estimate;
		
	}

	
	public double confidence;
	
	public static class DetectedObjectPlusAnalysisConnections{
		
		public DetectedObjectPlusAnalysis previous;
		public DetectedObjectPlusAnalysis next;

		public double nextScore;
		
		/**
		 * Counts the owner plus every entry reachable by next links; for example, a→b→c called on
		 * a's connections gives 3.
		 */
		public int countNextContinuous() {

			int result = 1;
			
			DetectedObjectPlusAnalysis current = next;
			
			while(current!=null) {
				
				result++;
				
				current=current.connections.next;
				
			}
			
			return result;
			
		}
		
		@Override
		public String toString() {

			StringBuilder result = new StringBuilder();
			
			if(this.previous!=null) {
				
				result.append(previous.source.frameID+":"+previous.source.ID);
				
			}else {
				
				result.append('?');
				
			}
			
			result.append(" -> ");
			
			if(this.next!=null) {
				
				result.append(next.source.frameID+":"+next.source.ID);
				
			}else {
				
				result.append('?');
				
			}

			result.append(' ');
			// The score is shown as a truncated percent, so 0.857 prints 85%.
			result.append((int) (this.nextScore * 100 ));
			result.append('%');
			
			return result.toString();
			
		}
		
		public DetectedObjectTrajectoryEndPointEnum getEndPointType() {
			
			if(previous==null) {
				
				if(next==null) {
					
					return DetectedObjectTrajectoryEndPointEnum.unconnected; 
					
				} else {
					
					return DetectedObjectTrajectoryEndPointEnum.starting;
					
				}
				
			}else {
				
				if(next==null) {
					
					return DetectedObjectTrajectoryEndPointEnum.ending;
					
				}else {
					
					return DetectedObjectTrajectoryEndPointEnum.continuing;
					
				}
			}
		}
		
	}	
	
	public final DetectedObjectPlusAnalysisConnections connections = new DetectedObjectPlusAnalysisConnections(); 
	
	/**
	 * The score goes on this later entry's nextScore, while the earlier entry only gets its next
	 * link.
	 */
	public void connect(DetectedObjectPlusAnalysis prevTraj,double score) {

		this.connections.nextScore = score;
		this.connections.previous = prevTraj;
		prevTraj.connections.next = this;
		
	}

	@Override
	public String toString() {

		StringBuilder result = new StringBuilder();
		
		result.append(this.source.toString());
		
		result.append(' ');
		result.append(this.getLatitude());
		result.append(' ');
		result.append(this.getLongitude());
		
		for(int i=0;i<this.conditionEvents.length;i++) {
			
			result.append(' ');
			result.append(this.conditionEvents[i]);
			
		}
		
		return result.toString();
		
	}
	
}
