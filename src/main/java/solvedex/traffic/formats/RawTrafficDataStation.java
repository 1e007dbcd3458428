package solvedex.traffic.formats;

/** The S records of a header: the station and its channels. */
public class RawTrafficDataStation {
	public final StationID SI = new StationID();
	public final StationGPS SG = new StationGPS();
	public final StationStartStop SR = new StationStartStop();
	public final StationLabels SL = new StationLabels();
	public final Equipment SE = new Equipment();
	public String ST, SA, SU, SS;
}
