package solvedex.gcfuri.browser;

public class GCFWebBrowser {
}
