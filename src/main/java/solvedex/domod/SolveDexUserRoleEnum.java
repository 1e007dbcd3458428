package solvedex.domod;

public enum SolveDexUserRoleEnum {
}
