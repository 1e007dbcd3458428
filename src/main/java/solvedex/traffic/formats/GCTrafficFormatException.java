package solvedex.traffic.formats;

/**
 * Thrown when a traffic data file does not follow the format.
 */
public class GCTrafficFormatException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public GCTrafficFormatException(String message) {
		super(message);
	}
}
