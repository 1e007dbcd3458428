package solvedex.traffic.classification;

/**
 * Axle distances, in metres, that separate cars from longer vehicles.
 */
public interface VehicleSeparationDistances {
	/** The longest wheelbase a car can have. */
	double getCarMaxWheelbaseM();

	/** The typical wheelbase of a car. */
	double getCarCommonWheelbaseM();
}
