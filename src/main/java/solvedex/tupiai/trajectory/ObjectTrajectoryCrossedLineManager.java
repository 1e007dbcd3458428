package solvedex.tupiai.trajectory;

import solvedex.tupiai.vrmodel.AbstractSceneLine;
import solvedex.tupiai.vrmodel.CrossedLineCondition;
import solvedex.tupiai.vrmodel.VREngine;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is designed to wrap a potentially large number of 
 * VehicleTrajectoryCrossedLineComputer objects up into a single object that
 * can answer questions such as "what stop line did the passed trajectory cross?"
 * 
 *
 */
public class ObjectTrajectoryCrossedLineManager { 
	/**
	 * Keyed by line ID, so adding the same ID twice replaces the earlier computer instead of
	 * keeping both.
	 */
	final Map<String, VehicleTrajectoryCrossedLineComputer> computers = new HashMap<>();
	final VREngine vrModel;
	
	public ObjectTrajectoryCrossedLineManager( VREngine vrModel ) {
		this.vrModel = vrModel;
	}
	
	/**
	 * Loads into memory a VehicleTrajectoryCrossedLineComputer for each SceneStopLine
	 * in the vrModel's geometry.
	 * 
	 */
	public void addAllStopLines() {
		// Clearing first makes a reload start fresh, so lines no longer in the geometry do not
		// keep answering.
		this.computers.clear();
		for( AbstractSceneLine line : vrModel.getGeometry().getStopLines() ) 
			addStopLine(line.getID());
	}
	
	
	public boolean addStopLine( String lineID ) {
		CrossedLineCondition condition = vrModel.createCrossedLineCondition(lineID);
		// Lines for which the engine builds no condition are skipped and reported as false rather
		// than stored with a null test.
		if(condition==null)
			return false;
		VehicleTrajectoryCrossedLineComputer computer = new VehicleTrajectoryCrossedLineComputer(condition);
		computers.put(lineID, computer);
		return true;
	}
	
	/**
	 * Returns the ID of the stopline (as in the vrEngine.geometry or vrModel) that is crossed by the supplied trajectory, or Null if no line is crossed
	 * @param detectedObject
	 * @return ID
	 */
	public String getLineCrossed( DetectedObjectPlusAnalysis detectedObject ) {
		for( Map.Entry<String, VehicleTrajectoryCrossedLineComputer> e : computers.entrySet() ) {
			// Only the step from this detection to its next link is tested, so an object whose
			// next link is null cannot be passed here.
			boolean result = e.getValue().didCross( detectedObject.source, detectedObject.connections.next.source);
			// HashMap order is unspecified, so when one step crosses several lines, which ID is
			// returned is not fixed.
			if(result)
				return e.getKey();
		}
		return null;
	}
	
}
