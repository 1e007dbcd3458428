package solvedex.domod;

public enum SolveDexProjectFileTypeEnum {
}
