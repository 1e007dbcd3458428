package solvedex.traffic.formats;

public class MultiClassificationCounter extends SpecialClassificationCounter {
}
