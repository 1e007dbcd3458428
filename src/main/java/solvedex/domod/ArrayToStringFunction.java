package solvedex.domod;

public class ArrayToStringFunction {
}
