/*
 * A station holding a fixed number of logging positions, all created up front and identified by
 * their index from 0.
 */
package com.wellalin.traffic.common;

public class TrafficMonitoringStation {

	private final LoggingPosition[] positions;

	public TrafficMonitoringStation(int numberOfPositions) {
		positions = new LoggingPosition[numberOfPositions];
		for (int i = 0; i < numberOfPositions; i++)
			positions[i] = new LoggingPosition(i);
	}

	public int numberOfPositions() { return positions.length; }

	/**
	 * An index outside the range throws ArrayIndexOutOfBoundsException.
	 */
	public LoggingPosition getPosition(int i) { return positions[i]; }
}
