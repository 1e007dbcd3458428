package solvedex;

public class SolveDexRawFileConverterInfo {
}
