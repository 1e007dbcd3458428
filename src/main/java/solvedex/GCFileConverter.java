package solvedex;

public class GCFileConverter {
}
