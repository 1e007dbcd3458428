package solvedex.traffic.formats;

/**
 * Anything with a time stamp, in milliseconds since 1970.
 */
public interface TimedObject {
	long getTime();
}
