package solvedex.gcfuri.drivers.gctraffic;

public class GCUrlBuilder {
}
