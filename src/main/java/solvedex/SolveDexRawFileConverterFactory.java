package solvedex;

public class SolveDexRawFileConverterFactory {
}
