package solvedex.traffic.formats;

public class ClassifiedDef {
}
