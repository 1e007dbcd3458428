package solvedex.domod;

public class AsciiIcons {
}
