package solvedex.domod;

public class PadZeroOperator {
}
