package solvedex;

public class SolveDexRawFileConverterOptions {
}
