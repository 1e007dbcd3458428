package solvedex.gcfuri.protocol;

public class StationCoverageDataDecoder {
}
