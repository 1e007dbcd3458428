package solvedex.gcfuri.browser;

public enum LinkModeEnum {
}
