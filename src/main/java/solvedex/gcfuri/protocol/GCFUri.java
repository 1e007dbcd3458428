package solvedex.gcfuri.protocol;

public class GCFUri {
}
