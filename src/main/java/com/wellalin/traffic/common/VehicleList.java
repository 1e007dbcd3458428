/*
 * An ArrayList of vehicles whose getVehicle is a plain get(i).
 */
package com.wellalin.traffic.common;

import java.util.ArrayList;

public class VehicleList extends ArrayList<Vehicle> {

	public Vehicle getVehicle(int i) {
		return get(i);
	}
}
