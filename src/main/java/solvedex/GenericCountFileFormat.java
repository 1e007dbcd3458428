package solvedex;

public class GenericCountFileFormat {
}
