package solvedex.gcfuri.browser.pagewriters;

public class GCFReportHelper {
}
