package solvedex.traffic.formats;

/** Well-known types of road user that a classification system may identify. */
public enum WKTypeClass {
	motorized, truck, bus, motorcycle, bicycle, pedestrian, error;
}
