package solvedex.domod;

public class SolveDexProjectFile {
}
