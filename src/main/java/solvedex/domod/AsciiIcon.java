package solvedex.domod;

public class AsciiIcon {
}
