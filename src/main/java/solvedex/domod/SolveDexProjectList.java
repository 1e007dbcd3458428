package solvedex.domod;

public class SolveDexProjectList {
}
