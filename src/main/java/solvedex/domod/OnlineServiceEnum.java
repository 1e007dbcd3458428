package solvedex.domod;

public enum OnlineServiceEnum {
}
