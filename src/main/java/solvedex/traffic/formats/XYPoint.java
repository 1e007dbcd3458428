package solvedex.traffic.formats;

public class XYPoint {
}
