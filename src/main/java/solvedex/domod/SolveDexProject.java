package solvedex.domod;

public class SolveDexProject {
}
