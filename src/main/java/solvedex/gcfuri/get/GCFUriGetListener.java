package solvedex.gcfuri.get;

public class GCFUriGetListener {
}
