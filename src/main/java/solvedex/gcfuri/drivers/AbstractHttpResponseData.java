package solvedex.gcfuri.drivers;

public class AbstractHttpResponseData {
}
