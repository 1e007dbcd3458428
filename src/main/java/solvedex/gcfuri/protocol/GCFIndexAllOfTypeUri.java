package solvedex.gcfuri.protocol;

public class GCFIndexAllOfTypeUri {
}
