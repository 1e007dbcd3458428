package solvedex.traffic.classification;

import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

/**
 * One condition of a vehicle class. An inverse rule matches the vehicles its test rejects.
 */
public abstract class VCRule implements Predicate<VehicleRec> {
	public String label;
	public String code;
	private VehicleClassification vehClass;
	private boolean inverse;

	public void setVehicleClass(VehicleClassification vc) {
		this.vehClass = vc;
	}

	public VehicleClassification getVehicleClass() {
		return vehClass;
	}

	public int vehClassID() {
		return vehClass.getID();
	}

	public VCRule setInverse() {
		this.inverse = true;
		return this;
	}

	public boolean isInverse() {
		return inverse;
	}

	/** The test with the inverse flag applied. */
	public boolean matches(VehicleRec vehicle) {
		return test(vehicle) != inverse;
	}

	/** False when no vehicle with this many axles can pass the test. */
	public abstract boolean canMatchNumberOfAxles(int naxles);

	public boolean usesMass() {
		return false;
	}

	/** A suspect rule matches vehicles whose measurements are doubtful. */
	public boolean isSuspect() {
		return false;
	}
}
