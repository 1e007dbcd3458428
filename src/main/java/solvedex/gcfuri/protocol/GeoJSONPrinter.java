package solvedex.gcfuri.protocol;

public class GeoJSONPrinter {
}
