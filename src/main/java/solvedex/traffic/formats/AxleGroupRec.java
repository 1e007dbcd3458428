package solvedex.traffic.formats;

public class AxleGroupRec {
	public enum AGRecType { SINGLE_STEER, SINGLE_DUAL, TANDEM_SINGLE_STEER, TANDEM_DUAL, TRI_DUAL, QUAD_DUAL }
}
