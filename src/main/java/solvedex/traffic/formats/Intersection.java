package solvedex.traffic.formats;

public class Intersection {
}
