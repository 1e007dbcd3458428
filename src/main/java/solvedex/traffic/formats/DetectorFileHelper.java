package solvedex.traffic.formats;

public class DetectorFileHelper {
}
