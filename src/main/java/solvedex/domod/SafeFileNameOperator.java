package solvedex.domod;

public class SafeFileNameOperator {
}
