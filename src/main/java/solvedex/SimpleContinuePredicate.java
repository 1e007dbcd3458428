package solvedex;

public class SimpleContinuePredicate {
}
