package solvedex.traffic.formats;

public class CoordinateAngle {
}
