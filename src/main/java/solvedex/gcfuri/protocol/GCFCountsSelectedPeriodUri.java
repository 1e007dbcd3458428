package solvedex.gcfuri.protocol;

public class GCFCountsSelectedPeriodUri {
}
