package solvedex.domod;

public class SolveDexJSONConverter2 {
}
