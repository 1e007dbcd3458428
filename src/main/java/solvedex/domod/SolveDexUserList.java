package solvedex.domod;

public class SolveDexUserList {
}
