package solvedex.domod;

public class SimpleIdDesc {
}
