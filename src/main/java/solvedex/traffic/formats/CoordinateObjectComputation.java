package solvedex.traffic.formats;

public class CoordinateObjectComputation {
}
