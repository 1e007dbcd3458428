package solvedex.gcfuri.protocol;

public class Parser_GEO {
}
