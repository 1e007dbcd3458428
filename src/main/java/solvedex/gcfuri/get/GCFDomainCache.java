package solvedex.gcfuri.get;

public class GCFDomainCache {
}
