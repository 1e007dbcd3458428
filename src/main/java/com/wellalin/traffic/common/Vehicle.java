package com.wellalin.traffic.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A vehicle as axles and axle groups. Times are milliseconds, speeds km/h, spacings metres and
 * masses tonnes; the spacing of an axle is its distance from the axle ahead (0 for the first).
 */
public class Vehicle {

	public static class Axle {
		private double spacing;
		private double mass;

		public Axle(double spacing, double mass) {
			this.spacing = spacing;
			this.mass = mass;
		}
		public double getSpacing() { return spacing; }
		public void setSpacing(double value) { spacing = value; }
		public double getMass() { return mass; }
		public void setMass(double value) { mass = value; }
	}

	public static class AxleGroup {
		private final List<Axle> axles = new ArrayList<>();

		public int numberOfAxles() { return axles.size(); }
		public Axle getAxle(int i) { return axles.get(i); }
		public void addAxle(Axle a) { axles.add(a); }
		public double getGroupMass() {
			double result = 0;
			for (Axle a : axles)
				result += a.getMass();
			return result;
		}
	}

	private long time;
	private double speed;
	private int lane;
	private int vehClass;
	private final List<Axle> axles = new ArrayList<>();
	private final List<AxleGroup> groups = new ArrayList<>();

	public long getTime() { return time; }
	public void setTime(long value) { time = value; }
	public Date getDate() { return new Date(time); }
	public double getSpeed() { return speed; }
	public void setSpeed(double value) { speed = value; }
	public int getLane() { return lane; }
	public void setLane(int value) { lane = value; }
	public int getVehicleClass() { return vehClass; }
	public void setVehicleClass(int value) { vehClass = value; }

	public int numberOfAxles() { return axles.size(); }
	public Axle getAxle(int i) { return axles.get(i); }
	public Axle addAxle(double spacing, double mass) {
		Axle a = new Axle(spacing, mass);
		axles.add(a);
		return a;
	}

	public int numberOfGroups() { return groups.size(); }
	public AxleGroup getGroup(int g) { return groups.get(g); }
	public void clearGroups() { groups.clear(); }
	public void addGroup(AxleGroup g) { groups.add(g); }

	/** Gross mass: the sum of the axle masses. */
	public double getMass() {
		double result = 0;
		for (Axle a : axles)
			result += a.getMass();
		return result;
	}

	/** Sum of the spacings, i.e. first to last axle. */
	public double getWheelbase() {
		double result = 0;
		for (int i = 1; i < axles.size(); i++)
			result += axles.get(i).getSpacing();
		return result;
	}

	/** Rebuilds the axle groups from the axle spacings with the default classifier. */
	public void reclassifyGroups() {
		AxleGroupClassifier.getDefault().reGroup(this);
	}
}
