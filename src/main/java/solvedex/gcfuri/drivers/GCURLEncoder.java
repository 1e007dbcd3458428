package solvedex.gcfuri.drivers;

public class GCURLEncoder {
}
