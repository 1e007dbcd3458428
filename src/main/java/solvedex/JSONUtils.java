package solvedex;

public class JSONUtils {
}
