package solvedex.traffic.formats;

public class TalliesInPeriod {
}
