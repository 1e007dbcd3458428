package solvedex.filemanager.plugins.tsuplink;

public class TaskCompletionData {
}
