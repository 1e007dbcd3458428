package solvedex.json;

public class GCJSONWriter {
}
