package solvedex.traffic.formats;

/** Geometry helpers for station shapes. */
public class StationShape {
}
