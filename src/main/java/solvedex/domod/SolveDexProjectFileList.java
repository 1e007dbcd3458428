package solvedex.domod;

public class SolveDexProjectFileList {
}
