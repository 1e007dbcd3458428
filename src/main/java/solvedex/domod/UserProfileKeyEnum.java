package solvedex.domod;

public enum UserProfileKeyEnum {
}
