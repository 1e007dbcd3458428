package solvedex.traffic.formats;

/** A timed element of a traffic data file (vehicle, tally, event...). */
public interface RawTrafficDataTrafficElement {
}
