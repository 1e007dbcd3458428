package solvedex.gcfuri.drivers;

public class GCFReaderWebLoader {
}
