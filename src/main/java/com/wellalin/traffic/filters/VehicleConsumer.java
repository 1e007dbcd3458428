package com.wellalin.traffic.filters;

import com.wellalin.traffic.common.Vehicle;

/**
 * One link of a vehicle processing chain: a producer hands each vehicle to the first consumer,
 * which passes it on to the next one while doFilter returns true.
 */
public abstract class VehicleConsumer {

	private final int numberOfPositions;
	private final boolean regroupAxles;
	private VehicleConsumer next;

	/**
	 * @param numberOfPositions logging positions this consumer serves
	 * @param regroupAxles true to rebuild the axle groups of each vehicle before doFilter
	 */
	protected VehicleConsumer(int numberOfPositions, boolean regroupAxles) {
		this.numberOfPositions = numberOfPositions;
		this.regroupAxles = regroupAxles;
	}

	public int getNumberOfPositions() {
		return numberOfPositions;
	}

	public VehicleConsumer getNext() {
		return next;
	}

	/** Puts the consumer straight after this one. */
	public void insert(VehicleConsumer consumer) {
		consumer.next = next;
		next = consumer;
	}

	/** @return false to stop the vehicle here */
	public abstract boolean doFilter(Vehicle vehicle) throws Exception;

	public final void consume(Vehicle vehicle) throws Exception {
		if (regroupAxles)
			vehicle.reclassifyGroups();
		if (doFilter(vehicle) && next != null)
			next.consume(vehicle);
	}
}
