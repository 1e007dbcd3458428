package solvedex;

public class SolveDexRawFileConverter {
}
