package solvedex.traffic.formats;

public interface TallyPartOrder {
}
