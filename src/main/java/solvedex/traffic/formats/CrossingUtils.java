package solvedex.traffic.formats;

public class CrossingUtils {
}
