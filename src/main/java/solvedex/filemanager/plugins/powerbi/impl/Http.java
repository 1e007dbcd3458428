package solvedex.filemanager.plugins.powerbi.impl;

public class Http {
}
