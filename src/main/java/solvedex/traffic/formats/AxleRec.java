package solvedex.traffic.formats;

public class AxleRec {
}
