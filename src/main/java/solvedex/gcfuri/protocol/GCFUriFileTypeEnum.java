package solvedex.gcfuri.protocol;

public enum GCFUriFileTypeEnum {
}
