package solvedex.gcfuri.protocol;

public class GCFUriParser {
}
