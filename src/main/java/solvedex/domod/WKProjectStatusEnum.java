package solvedex.domod;

public enum WKProjectStatusEnum {
}
