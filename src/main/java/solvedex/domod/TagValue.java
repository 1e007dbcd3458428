package solvedex.domod;

public class TagValue {
}
