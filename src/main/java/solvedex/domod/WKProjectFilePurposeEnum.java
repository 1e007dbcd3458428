package solvedex.domod;

public enum WKProjectFilePurposeEnum {
}
