package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

public class DBEventRec {
}
