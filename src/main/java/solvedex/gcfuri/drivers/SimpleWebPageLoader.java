package solvedex.gcfuri.drivers;

public class SimpleWebPageLoader {
}
