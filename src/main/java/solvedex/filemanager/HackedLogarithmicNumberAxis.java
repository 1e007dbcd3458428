package solvedex.filemanager;

public class HackedLogarithmicNumberAxis {
}
