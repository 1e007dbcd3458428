package solvedex.traffic.formats;

public abstract class VehicleRecComputedValue {
}
