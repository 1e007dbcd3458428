package solvedex.gcfreader.extensions.whitehorse;

public enum BikeCarTruckErrorEnum {
	/**
	 * Ordinal order matters: the result of isCarTruckError is used as an index into values().
	 */
	unknown, // NC, or unclassified
	car,
	truck,
	error
}
