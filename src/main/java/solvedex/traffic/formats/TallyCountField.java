package solvedex.traffic.formats;

public interface TallyCountField {
}
