package solvedex.traffic.formats;

public class FileChangeRec {
}
