package solvedex.domod;

public class SolveDexProjectVideoFile {
}
