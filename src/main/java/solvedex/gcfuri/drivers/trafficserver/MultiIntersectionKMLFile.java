package solvedex.gcfuri.drivers.trafficserver;

public class MultiIntersectionKMLFile {
}
