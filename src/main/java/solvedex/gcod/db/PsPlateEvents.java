/*
 * Queries over recorded licence-plate events: count plates by prefix, fetch events by plate prefix
 * within a region, and list plates by prefix, by suffix, or up to a limit.
 */
package solvedex.gcod.db;

import solvedex.gcod.LicensePlateEvent;

import java.util.List;

public interface PsPlateEvents {

	/** 
	 * @param startsWith e.g. "5JZ"
	 * @return Number of number plates found 
	 */
	public int countPlates(String startsWith);
	
	public List<LicensePlateEvent> getEvents(String firstPart, String regionID) throws Exception;

	public List<String> getPlatesStartingWith(String firstPart, String regionID) throws Exception;
	
	public List<String> getPlatesEndingWith(String suffix, String regionID) throws Exception;

	public List<String> getAllPlates(String prefix, int limit) throws Exception;

	
}
