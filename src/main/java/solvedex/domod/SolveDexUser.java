package solvedex.domod;

public class SolveDexUser {
}
