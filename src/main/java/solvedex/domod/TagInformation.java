package solvedex.domod;

public class TagInformation {
}
