package solvedex.traffic.formats;

public class UserDefinedTallyField implements TallyCountField {
}
