package solvedex.domod;

public enum DataValidationMsgEnum {
}
