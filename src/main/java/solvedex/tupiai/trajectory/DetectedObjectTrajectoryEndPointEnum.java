/*
 * Link states that DetectedObjectPlusAnalysisConnections.getEndPointType derives from previous and
 * next.
 */
package solvedex.tupiai.trajectory;

public enum DetectedObjectTrajectoryEndPointEnum {
	unconnected,
	starting,
	continuing,
	ending
}
