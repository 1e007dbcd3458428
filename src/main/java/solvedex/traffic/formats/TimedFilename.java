package solvedex.traffic.formats;

/**
 * A file name that carries its start time.
 */
public interface TimedFilename {
	int getHour();
	int getMinute();
}
