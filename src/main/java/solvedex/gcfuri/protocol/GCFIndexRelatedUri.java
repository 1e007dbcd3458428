package solvedex.gcfuri.protocol;

public class GCFIndexRelatedUri {
}
