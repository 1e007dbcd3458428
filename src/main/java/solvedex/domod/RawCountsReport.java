package solvedex.domod;

public class RawCountsReport {
}
