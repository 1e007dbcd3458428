package solvedex.othersysteminterfaces;

public enum VideoFilenameEnum {
}
