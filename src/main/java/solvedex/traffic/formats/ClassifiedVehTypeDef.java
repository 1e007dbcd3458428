package solvedex.traffic.formats;

public class ClassifiedVehTypeDef extends ClassifiedDef {
}
