package solvedex.gcfuri.browserimpl;

public class GCFUriFile {
}
