package solvedex.gcfuri.protocol;

public class GCFCountsBaseUri {
}
