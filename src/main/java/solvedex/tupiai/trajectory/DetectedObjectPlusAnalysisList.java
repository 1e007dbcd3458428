/*
 * ArrayList of analysed detections, with helpers that tally source class indexes 0 to 20.
 */
package solvedex.tupiai.trajectory;

import solvedex.tupiai.opencv.DetectedObject;

import java.util.ArrayList;

public class DetectedObjectPlusAnalysisList extends ArrayList<DetectedObjectPlusAnalysis>{
	
	private static final long serialVersionUID = 1L;
	
	public boolean add(DetectedObject d) {

		return super.add(new DetectedObjectPlusAnalysis(d));
	    
	}

	public int getMostCommonClassification() {

		// Ties keep the lowest index, and an empty list returns 0.
		final int[] countsPerIndex = new int[21];
		getClassificationIndexes(countsPerIndex);
		
		int max = 0;
		int result = 0; 
		
		for(int i=0;i<countsPerIndex.length;i++) {
			
			if(countsPerIndex[i]>max) {
				
				max=countsPerIndex[i];
				result=i;
				
			}
		}
		
		return result;
		
	}

	public boolean containsClassification(int indexMaxIs20) {

		final int[] countsPerIndex = new int[21];
		
		// Indexes past 20 are rejected before counting.
		if(indexMaxIs20>=countsPerIndex.length)
			return false;
		
		getClassificationIndexes(countsPerIndex);
		
		return countsPerIndex[indexMaxIs20]>0;	
		
	}
	
	/**
	 * Adds to the caller's array without clearing it; class indexes past its end are ignored.
	 */
	public void getClassificationIndexes(int[] result){
		
		for(DetectedObjectPlusAnalysis a : this) {
		
			if(a.source.classIndex<result.length)
				result[a.source.classIndex]++;
			
		}
		
	}
	
	
	
}
