package solvedex.gcfuri.protocol;

public class GCFCountsSurveyUri {
}
