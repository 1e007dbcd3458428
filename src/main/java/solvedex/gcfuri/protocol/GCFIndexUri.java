package solvedex.gcfuri.protocol;

public class GCFIndexUri {
}
