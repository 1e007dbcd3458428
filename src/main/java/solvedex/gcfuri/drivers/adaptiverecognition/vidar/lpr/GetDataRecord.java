package solvedex.gcfuri.drivers.adaptiverecognition.vidar.lpr;

public class GetDataRecord {
}
