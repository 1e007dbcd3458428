package solvedex.domod;

public enum SolveDexProjectFileMemberEnum {
}
