package solvedex.tupiai.trajectory;

import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.opencv.CocoClassificationEnum;
import solvedex.tupiai.opencv.pipeline.Rect2dPlusConfidence;

import java.util.function.Function;

/**
 * Takes a detected object and attempts to return the point that defines where the object 
 * enters the ground (i.e., the bottom middle of a car image). Obviously this is a best 
 * guess, which then leads to us guessing the position in the ground map where the 
 * vehicle is located.
 * 
 *
 */
public class PositionInBoxThatConnectsToGround implements Function<Rect2dPlusConfidence, XYPoint>{

	private double getFractionY( Rect2dPlusConfidence dO ) {
		// The vertical fraction depends on the object's class, while the horizontal one is always
		// the middle.
		return CocoClassificationEnum.getBoundingBoxVerticalFractionForPixel(dO.classIndex);
	}

	private double getFractionX( Rect2dPlusConfidence dO ) {
		return .5;
	}
	
	@Override
	public XYPoint apply(Rect2dPlusConfidence dO) {
		// With an X fraction of 0.5 and a class Y fraction, the point is the bottom middle of the
		// box, used as the ground contact.
		return dO.getBoundingRecFractionalPoint(getFractionX(dO), getFractionY(dO));
	}

}
