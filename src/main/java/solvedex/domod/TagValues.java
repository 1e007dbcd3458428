package solvedex.domod;

public class TagValues {
}
