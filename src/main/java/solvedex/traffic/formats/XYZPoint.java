package solvedex.traffic.formats;

public class XYZPoint {
}
