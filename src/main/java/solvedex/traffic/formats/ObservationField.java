package solvedex.traffic.formats;

public interface ObservationField {
	String getDescription();
	void set(String value, UnitsUsed units, VehicleRec veh) throws Exception;
}
