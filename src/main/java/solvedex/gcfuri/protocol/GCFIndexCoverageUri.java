package solvedex.gcfuri.protocol;

public class GCFIndexCoverageUri {
}
