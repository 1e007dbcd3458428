package solvedex.traffic.formats;

/**
 * The kind of geographic object data is kept for.
 */
public enum GeoType {
	station,
	region,
	route
}
