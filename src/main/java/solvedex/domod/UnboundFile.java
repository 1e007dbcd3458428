package solvedex.domod;

public class UnboundFile {
}
