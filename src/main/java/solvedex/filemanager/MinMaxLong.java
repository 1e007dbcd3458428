package solvedex.filemanager;

public class MinMaxLong {
}
