package solvedex.traffic.formats;

/** A speed limit. */
public class SpeedLimit {
}
