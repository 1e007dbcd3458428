/*
 * Holds a project's timeframes, fetched, deleted and updated by long ID. addTimeframe returns a
 * long, and delete and update report success as a boolean.
 */
package solvedex.project;

import solvedex.traffic.formats.Timeframe;

import java.util.List;

public interface PsTimeframes {

	Timeframe getTimeframe(long tid) throws Exception;
	
	boolean hasTimeframes();

	List<Timeframe> getTimeframes() throws Exception;

	long addTimeframe(Timeframe tf) throws Exception;

	boolean deleteTimeFrame(long timeFrameID) throws Exception;

	boolean updateTimeframe(Timeframe tf) throws Exception;

}
