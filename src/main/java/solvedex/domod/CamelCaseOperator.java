package solvedex.domod;

public class CamelCaseOperator {
}
