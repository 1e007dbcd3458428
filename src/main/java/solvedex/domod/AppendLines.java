package solvedex.domod;

public class AppendLines {
}
