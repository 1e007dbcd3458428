package solvedex;

import java.util.function.Predicate;

/**
 * Answers "continue" to every progress report until stopped.
 */
public class SimpleContinuePredicate implements Predicate<Object> {
	private volatile boolean stopped;

	@Override
	public boolean test(Object t) {
		return !stopped;
	}

	public void stop() {
		stopped = true;
	}
}
