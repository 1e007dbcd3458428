package solvedex.traffic.formats;

public class SingleClassificationCounter extends SpecialClassificationCounter {
}
