package solvedex.filemanager;

public class HackedDateAxis {
}
