package solvedex.traffic.formats;

public class CoordinateBoundingBoxImpl {
}
