package solvedex.tupiai.opencv;

import solvedex.traffic.formats.TimedObject;
import solvedex.tupiai.opencv.pipeline.Rect2dPlusConfidence;

import org.opencv.core.Rect;
import org.opencv.core.Rect2d;

/**
 * Information about an object detected in a frame
 * 
 * 
 */
public class DetectedObject extends Rect2dPlusConfidence implements TimedObject {

	public long _trajectoryID;
	
	/** ID assigned to object */
	public long ID;
	@Override
	public long getTime() { return time; }
	/** video time that frame occurs at */
	public long time;
	
	public long frameID;

	/**
	 * Eight slots, matching the eight rule-confidence columns read by DetectedObjectDecoder and
	 * written by DetectedObjectPrinter.
	 */
	public final double[] otherRuleConfidences = new double[8];

	public boolean show;
	
	public boolean isLargeVehicle() { return CocoClassificationEnum.isLargeVehicle(classIndex); }
	
	public DetectedObject(long id, double p1x, double p1y, double width, double height)  {
		// Confidence and class index start at 0. The decoder sets them afterwards.
		super(new Rect2d(p1x, p1y, width, height),0,0);
		this.ID = id; 
		this.show = true;
	}
	
	public DetectedObject(Rect2d r, double c, int cI) { 
		super(r,c,cI); 
		show = true;
	}

	@Override
	public Rect2d getBoundingRect() {
		Rect2d result = super.getBoundingRect();
		if (result != null) { return result; }
		// Fallback for objects holding only the legacy integer Rect. A new Rect2d is built on each
		// call.
		if (boundingRect_DEPRECATED != null) { return new Rect2d(boundingRect_DEPRECATED.tl(), boundingRect_DEPRECATED.br()); }
		return null;
	}
	/** @deprecated */
	public Rect boundingRect_DEPRECATED;
	
	/** Return a string representation including frame, ID and class number */
	@Override
	public String toString() { return ""+frameID+":"+ID+" Cl="+classIndex; }
}
