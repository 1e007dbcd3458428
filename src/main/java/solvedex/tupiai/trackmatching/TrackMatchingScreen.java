/*
 * Builds, for each reference curve, a screen-sized lookup table that maps every pixel to the index
 * of the nearest curve point. It then scores a vehicle track against every stored curve by reading
 * that table at each track point. addCurve(CurvePointsWithID, ...) rasterises the curve, fills the
 * table by a nearest-pixel search and registers the result. getBestScore walks all registered
 * curves in insertion order. All curves share the screen size given at construction, so tables,
 * curve points and scored tracks must use that coordinate range.
 */
package solvedex.tupiai.trackmatching;

import solvedex.filemanager.scripts.UserTerminatedException;
import solvedex.traffic.formats.XYPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoublePredicate;

public class TrackMatchingScreen {

	protected final XYPoint screenDimensions;
	
	final List<ReferenceTrackData> all_curves;
	
	/**
	 * Linear search that ignores case on the ID. The first match in insertion order wins, and null
	 * means no curve has that ID.
	 */
	public ReferenceTrackData getCurveFromID(String id) {

		for(ReferenceTrackData result : all_curves) {

			if(result.ID.equalsIgnoreCase(id))
				return result;
			
		}
		
		return null;
		
	}
	
	TrackMatchingScreen(int x,int y){
		
		screenDimensions = new XYPoint(x,y);
		all_curves = new ArrayList<>();
		
	}
	
	static class ReferenceTrackData{
		
		/**
		 * Set by addCurve to the list size after insertion, so the first curve gets 1.
		 */
		private int index;
		String ID;
		/**
		 * Indexed [x][y] over the whole screen. Each cell holds the position in points of the
		 * curve point nearest that pixel.
		 */
		short[][] closestTrackPointIDs;
		
		KinematicXYPointList points;
		
		public KinematicXYPoint firstPoint() {
			
			return points.getFirstPoint(); 
			
		}
		
		public KinematicXYPoint lastPoint() {
			
			return points.getLastPoint();
			
		}
		
		/**
		 * Constant-time lookup in the precomputed table. The pixel must lie inside the screen,
		 * otherwise the array access throws.
		 */
		public KinematicXYPoint getNearest(XYPoint pixel) {
			
			short closestTrackPointID = closestTrackPointIDs[pixel.getXAsInt()][pixel.getYAsInt()];
			
			KinematicXYPoint result = points.getPoint(closestTrackPointID);
			
			
			return result;
			
		}
		
	}
	
	protected ReferenceTrackData addCurve(String ID,short[][] closestTrackPointIDs,KinematicXYPointList points) {
		
		ReferenceTrackData cd = new ReferenceTrackData();
		cd.ID=ID;
		cd.points=points;
		cd.closestTrackPointIDs=closestTrackPointIDs;
		
		this.all_curves.add(cd);
		
		cd.index=this.all_curves.size();
		
		return cd;
		
	}
	
	int[][] newIntArray(){
		
		return new int[screenDimensions.getXAsInt()][screenDimensions.getYAsInt()];
		
	}
	
	short[][] newShortArray(final short defaultValue){
		
		short[][] result = new short[screenDimensions.getXAsInt()][screenDimensions.getYAsInt()];

		// Java zero-fills new arrays, so filling is needed only for a non-zero default.
		if(defaultValue!=0) {
			
			for(int x=0;x<screenDimensions.getXAsInt();x++) {
				
				for(int y=0;y<screenDimensions.getYAsInt();y++) {
					
					result[x][y]=defaultValue;
					
				}
				
			}

		}
		
		return result;
		
	}
	
	
	
	public ReferenceTrackData addCurve(CurvePointsWithID curve,DoublePredicate progress) {
		
		// mark the pixels covered by the curve with their point index, -1 elsewhere
		
		short[][] track = newShortArray((short) -1);
		
		KinematicXYPointList points = curve.getPoints();
		
		for( short i=0 ; i<points.size() ; i++  ) {
		
			XYPoint pos = points.get(i);
			
			// Points outside the screen raise an index exception and are skipped, so they never
			// become targets of the nearest search.
			try {
				track[pos.getXAsInt()][pos.getYAsInt()]=i;
				
			}catch(Exception e) {
			}
		}
		
		// for every screen pixel, store the index of the nearest curve point
		
		short[][] closestTrackPointIDs = newShortArray((short)0);
		
		long totalChecks=0;
		double SCREEN_AREA = screenDimensions.getArea();
		
		for(short x=0;x<screenDimensions.getXAsInt();x++) {
			
			for(short y=0;y<screenDimensions.getYAsInt();y++) {
				
				// Each pixel scans the full screen, so building one table costs (width*height)
				// squared distance checks; the progress callback covers this long loop.
				BestPos best = getMinDist(track,x,y);
				
				
				closestTrackPointIDs[x][y] = best.nearestTrackPointID; 
				
				totalChecks++;
				
				if(progress!=null) {
					
					// The callback gets the fraction done every 1000 pixels; for example, 5000
					// pixels into a 100x100 screen it receives 0.5. Returning false throws
					// UserTerminatedException, and the curve is not registered.
					if(totalChecks % 1000 == 0) {
						
						boolean keepGoing = progress.test(((double) totalChecks)/SCREEN_AREA);
						
						if(keepGoing==false) {
							
							throw new UserTerminatedException();
							
						}
					}
				}
			}
			
		}
		
		
		return addCurve(curve.ID,closestTrackPointIDs,points);
		
	}

	public MatchScore getBestScore(KinematicXYPointList vehicleTrack) {
		
		MatchScore result = new MatchScore(all_curves.size());
		
		for(int i=0;i<all_curves.size();i++) {
			
			// Slot i follows list order, while the curve score's curve field carries the curve's
			// stored index.
			MatchScore.MatchCurveScore curveScore = getScoreForCurve(all_curves.get(i),vehicleTrack);
			
			result.setCurveScore(i,curveScore);
			
		}
		
		return result;
		
	}
	
	private MatchScore.MatchCurveScore getScoreForCurve(ReferenceTrackData referenceTrackData, KinematicXYPointList inferenceTrackPoints) {
		
		MatchScore.MatchCurveScore result = new MatchScore.MatchCurveScore();
		
		result.curve=referenceTrackData.index; 
		
		result.curveID=referenceTrackData.ID;
		 
		List<KinematicXYPoint.NearestReferencePointInformation> nearestPoints = new ArrayList<>(); 
		
		for(XYPoint xyP : inferenceTrackPoints) {
			
			// Every point of the vehicle track must be a KinematicXYPoint, or the cast throws.
			KinematicXYPoint xy = (KinematicXYPoint) xyP; 
			
			KinematicXYPoint nearestPoint = referenceTrackData.getNearest(xy);
			
			// The match is stored on the vehicle point itself, so scoring the next curve
			// overwrites it; only the collected list keeps this curve's matches.
			xy.setNearestReferencePoint(nearestPoint);
			
			nearestPoints.add(xy.nearestReferencePoint);
			
		}
		
		nearestPoints = trimRepeatedMatchedStartOrEndPoints(nearestPoints, referenceTrackData);
		
		for(KinematicXYPoint.NearestReferencePointInformation nP : nearestPoints) {
			
			result.addToScore(nP);
			
		}
		 
		return result;
		
	}

	// drops all but one of a run of more than two points matched to the curve's first or last point
	private List<KinematicXYPoint.NearestReferencePointInformation> trimRepeatedMatchedStartOrEndPoints(List<KinematicXYPoint.NearestReferencePointInformation> nearestPoints,
			ReferenceTrackData referenceTrackData) {
		
		int countMatchingFirst=0;
		
		for(KinematicXYPoint.NearestReferencePointInformation nP : nearestPoints) {
			
			// A match to the first or last point is decided by reference identity, not by
			// equality.
			if(nP.referencePoint == referenceTrackData.firstPoint() ) {
				
				countMatchingFirst++;
				
			}else {
				
				break;
				
			}
			
		}
		
		int countMatchingLast=0;
		
		// The scan stops above the leading run, so no entry is counted as both a first and a last
		// match.
		for(int i = nearestPoints.size()-1 ; i > countMatchingFirst ; i-- ) {
			
			if(nearestPoints.get(i).referencePoint == referenceTrackData.lastPoint()) {
				
				countMatchingLast++;
				
			}else {
				
				break;
			
			}
			
		}
		
		// Example: matches F,F,F,F,a,b,L,L,L give 4 leading and 3 trailing, so start 3 and end
		// 9-3+1=7 keep F,a,b,L. Runs of one or two are left as they are.
		int newStartOfList = countMatchingFirst > 2 ? countMatchingFirst-1 : 0;
		int newEndOfList = countMatchingLast > 2 ? nearestPoints.size() - countMatchingLast + 1 : nearestPoints.size();
		
		List<KinematicXYPoint.NearestReferencePointInformation> newNearestPoints = new ArrayList<>();
		
		if(countMatchingFirst > 2 || countMatchingLast > 2) {
			
			for(int i = newStartOfList ; i < newEndOfList ; i++ ) {
				
				newNearestPoints.add(nearestPoints.get(i));
				
			}

		}else {
			
			// When nothing is trimmed, the input list itself is returned, not a copy.
			newNearestPoints=nearestPoints;
			
		}
		
		return newNearestPoints;
		
	}
		
	private BestPos getMinDist(short[][] trackPointLocationsID,final short refX,final short refY) {
		
		BestPos result = new BestPos();
		
		result.boxPixel=new XYPoint(refX,refY);
		
		for(short x=0;x < screenDimensions.getXAsInt() ; x++) {
			
			for(short y=0;y < screenDimensions.getYAsInt() ; y++) {

				// A cell holding -1 carries no curve point; any value of 0 or above is a point
				// index.
				short pointSequenceID = trackPointLocationsID[x][y];
				
				if(pointSequenceID>-1) {
					
					int X = refX - x;
					int Y = refY - y;
					
					// Example: reference pixel (3,4) against a track pixel at (0,0) gives
					// sqrt(9+16)=5.
					double distance = Math.sqrt(X*X + Y*Y);
					
					// Strict less-than keeps the first pixel found in x-then-y order on ties. With
					// no track pixel at all, the result keeps Double.MAX_VALUE and point index 0.
					if(distance<result.bestDistance) {
						
						result.setNearestTurningMovementTrackPixel(distance,x,y,pointSequenceID);
						
					}
				}
			}
		}

		return result;

	}
	
	/**
	 * Holds the running best of one nearest-pixel search; boxPixel records the pixel being
	 * resolved.
	 */
	static class BestPos{
		
		final XYPoint nearestTurningMovementPixel = new XYPoint(0,0);
		
		public void setNearestTurningMovementTrackPixel(double distance, int pX, int pY, short pointSequenceID) {
			
			this.bestDistance=distance;
			this.nearestTurningMovementPixel.x=pX;
			this.nearestTurningMovementPixel.y=pY;
			this.nearestTrackPointID=pointSequenceID;
			
		}
		
		double bestDistance = Double.MAX_VALUE;
		
		short nearestTrackPointID;
		XYPoint boxPixel;
		
	}
	
	public void saveCurves(File dir) throws Exception {
		
		TMTrackCodec saveCurves = new TMTrackCodec();
		
		for(ReferenceTrackData cd : this.all_curves) {
			
			// Only the lookup tables go to the codec, one per curve, keyed by its ID.
			saveCurves.saveArray(dir,cd.ID,cd.closestTrackPointIDs);
			
		}
	
	}
}
