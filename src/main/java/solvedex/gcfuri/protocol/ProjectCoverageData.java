package solvedex.gcfuri.protocol;

public class ProjectCoverageData {
}
