package solvedex.gcfuri.get;

public class WKUriGetterQueries {
}
