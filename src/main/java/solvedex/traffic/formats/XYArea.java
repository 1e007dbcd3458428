package solvedex.traffic.formats;

public class XYArea {
}
