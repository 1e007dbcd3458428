package solvedex.domod;

public enum SolveDexProjectMemberEnum {
}
