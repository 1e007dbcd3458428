package solvedex.domod;

public enum SolveDexUserOccupationEnum {
}
