package solvedex.traffic.formats;

public interface CoordinateBoundingBox {
}
