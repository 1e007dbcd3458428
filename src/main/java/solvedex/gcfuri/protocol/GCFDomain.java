package solvedex.gcfuri.protocol;

public class GCFDomain {
}
