/*
 * Keeps, across accepted detections, the one with the highest score from the supplied function.
 * When an object becomes the best, that score is written into slot 0 of its otherRuleConfidences.
 */
package solvedex.tupiai.trajectory;

import solvedex.tupiai.opencv.DetectedObject;

import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;

public class BestScoreObjectDetector implements Consumer<DetectedObject>{

	protected DetectedObject best = null;
	protected double bestScore = 0;
	
	final int otherRuleID = 0; 
	
	private final ToDoubleFunction<DetectedObject> detectionAlgorithm;
	
	public BestScoreObjectDetector(ToDoubleFunction<DetectedObject> alg){
		
		this.detectionAlgorithm = alg;
		
	}
	
	@Override
	public void accept(DetectedObject object) {		
		
		double score = detectionAlgorithm.applyAsDouble(object);
		
		// Strictly greater, so scores of zero or below never win and ties keep the earlier object.
		if(score>bestScore) {
			
			best=object;
			bestScore=score;
			
			object.otherRuleConfidences[otherRuleID]=bestScore;
			
		}
	}
	
	protected void reset() {
		
		bestScore=0;
		best=null;
		
	}
	

}
