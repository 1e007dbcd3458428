/*
 * Counts observations and prints progress as it goes. add raises a counter within the current
 * increment; when that counter reaches the increment size, it prints the elapsed milliseconds and
 * the total count to standard output and starts a new increment. Errors are counted separately and
 * printed to standard error together with the running totals. With an increment size of zero or
 * less, add never prints.
 */
package solvedex.gcod.io;

public class ObservationDebugCounter {

    private int increments = 0;
    private int obsInIncrement = 0;
    private int OBS_PER_INC = 0;
    private long startTime = 0;

    public ObservationDebugCounter(int obs_per_inc) {
        reset(obs_per_inc);
    }

    public int countObservations() {
        // Completed increments times the increment size, plus the partial count: 3 increments of
        // 100 plus 42 gives 342.
        return increments*OBS_PER_INC + obsInIncrement;
    }

    public void add() throws InterruptedException {
        obsInIncrement++;
        if (obsInIncrement == OBS_PER_INC) {
            println(true, ((System.currentTimeMillis() - startTime) + ": " + countObservations()));
            obsInIncrement = 0;
            increments++;
        }
    }

    public void reset(int obs_per_inc) {
        increments = 0;
        obsInIncrement = 0;
        OBS_PER_INC = obs_per_inc;
        startTime = System.currentTimeMillis();
    }

    public void end() {
        try {
            // Exceptions from println, including interruption, are swallowed, so end never throws.
            println(true,((System.currentTimeMillis() - startTime) + ": " + countObservations()));
        } catch (Exception e) {
        }
    }

    public int countErrors = 0;

    public void setProgressTarget(long value) {
    }

    public void printError(Object e) throws InterruptedException {
        countErrors++;
        println(false, (countErrors + " " + countObservations() + " " + e));
    }

    /**
     * Protected, so a subclass can redirect output; true writes to standard output and false to
     * standard error.
     */
    protected void println(boolean normal_or_error, Object data) throws InterruptedException {
        if (normal_or_error) {
            System.out.println(data);
        } else {
            System.err.println(data);
        }
    }

    public void action(String msg) throws InterruptedException {
        println(true, msg);
    }
}
