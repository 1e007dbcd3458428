package solvedex.domod;

public class SolveDexOrgJSONConverter {
}
