package solvedex.gcfuri.protocol;

public class GeoJSONPointPrinter {
}
