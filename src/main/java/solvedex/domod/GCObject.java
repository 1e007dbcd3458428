package solvedex.domod;

public class GCObject {
}
