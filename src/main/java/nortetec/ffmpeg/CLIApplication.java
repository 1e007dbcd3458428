/*
 * Runs an external command through ProcessBuilder and connects its streams to optional helpers:
 * stdout and stderr go to debug_stream readers built with the feedback predicates, stdin is fed
 * line by line from applyStdIn, and a ProcessTimeout watches the process when a positive timeout
 * is set. setFeedback, applyStdIn and setTimeoutSeconds must be called before startProcess,
 * because startProcess reads them when it builds the helpers. In blocking mode it starts the
 * helpers, waits for exit, stores the exit code, interrupts the helpers and waits for the output
 * readers to end. KillSwitch and getProcess act on the same process field p.
 */
package nortetec.ffmpeg;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.function.UnaryOperator;

public class CLIApplication {

	private debug_stream in, err;
	private CopyToStdIn out;
	protected Process p;

	/**
	 * Holds this instance, so kill() reaches whatever process the latest startProcess stored;
	 * before any start it does nothing.
	 */
	public final KillSwitch killswitch = new KillSwitch(this);

	protected Predicate<Object> errCallback;
	private Predicate<Object> inCallback;
	public UnaryOperator<String> applyStdIn;

	/**
	 * Zero or negative means no ProcessTimeout is created.
	 */
	private int timeoutSeconds = 0;
	private ProcessTimeout timeout;
	/**
	 * Updated only by a blocking start.
	 */
	private int exitCode = 0;

	public int getExitCode() {
		return this.exitCode;
	}

	public void setTimeoutSeconds(int seconds) {
		this.timeoutSeconds = seconds;
	}

	public void setFeedback(Predicate<Object> in_and_err) {
		setFeedback(in_and_err, in_and_err);
	}

	public void setFeedback(Predicate<Object> in, Predicate<Object> err) {
		inCallback = in;
		errCallback = err;
	}

	public Process getProcess() {
		return p;
	}

	public static class KillSwitch {
		private CLIApplication parent;

		private KillSwitch(CLIApplication p) {
			this.parent = p;
		}

		public void kill() {
			if (parent.p != null) {
				parent.p.destroyForcibly();
			}
		}
	}

	private final GetPid gp = new GetPid();

	/**
	 * Reads the process id from the "pid" or "handle" field of the process
	 * implementation via reflection; yields 0 when neither can be read.
	 */
	static class GetPid implements ToLongFunction<Process> {

		@Override
		public long applyAsLong(Process process) {
			String[] fieldNames = new String[] { "pid", "handle" };
			try {
				Class<?> cProcessImpl = process.getClass();
				Field fPid = get(fieldNames, cProcessImpl);
				// Records whether access was opened here, so the field's original accessibility is
				// put back after reading.
				boolean didChange = false;
				if (!fPid.isAccessible()) {
					fPid.setAccessible(true);
					didChange = true;
				}
				long result = fPid.getLong(process);
				if (didChange)
					fPid.setAccessible(false);
				return result;
			} catch (Exception e) {
				return 0L;// No PID to allocate
			}
		}

		/**
		 * Returns the first name the class declares; if none is declared it rethrows the last
		 * lookup failure, which applyAsLong turns into 0.
		 */
		private Field get(String[] fieldNames, Class<?> cProcessImpl) throws Exception {
			Exception stored = null;
			for (String fieldName : fieldNames) {
				try {
					return cProcessImpl.getDeclaredField(fieldName);
				} catch (Exception e) {
					stored = e;
				}
			}
			if (stored != null)
				throw stored;
			else
				return null;
		}
	}

	/**
	 * Starts the given command, relaying stdout and stderr to the feedback
	 * callbacks and feeding stdin from {@link #applyStdIn}, if set.
	 *
	 * @param cmds     command and arguments
	 * @param blocking whether to wait for the process to finish
	 * @throws Exception
	 */
	public void startProcess(List<String> cmds, boolean blocking) throws Exception {
		String cmdArr[] = new String[cmds.size()];
		cmds.toArray(cmdArr);
		startProcess(cmdArr, blocking);
	}

	static class CopyToStdIn extends Thread {
		final PrintStream out;
		final UnaryOperator<String> getValues;

		CopyToStdIn(OutputStream _out, UnaryOperator<String> _getValues) throws IOException {
			this.out = new PrintStream(_out);
			this.getValues = _getValues;
		}

		@Override
		public void run() {
			try {
				// The argument passed is always null, so the operator serves as a line source, and
				// a null result ends feeding; any exception ends the thread silently.
				String line = getValues.apply(null);
				while (line != null) {
					out.println(line);
					out.flush();
					line = getValues.apply(null);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Builds a label from stream kind, pid and every command token, e.g. pid 1234 with [ffmpeg,
	 * -i, a.avi] gives CLI_IN_1234_ffmpeg_-i_a.avi; a pid of 0 shows up when GetPid failed.
	 */
	private String toName(boolean in_or_err, long pid, String[] cmds) {
		StringBuilder result = new StringBuilder("CLI_");
		result.append(in_or_err ? "IN_" : "ERR_");
		result.append(pid);
		for (String c : cmds) {
			result.append('_');
			result.append(c);
		}
		return result.toString();
	}

	public void startProcess(String cmds[], boolean blocking) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(cmds);
		p = pb.start();
		// The pid is used only to name the stream readers.
		final long pid = gp.applyAsLong(p);

		if (inCallback != null)
			in = new debug_stream(p.getInputStream(), toName(true, pid, cmds), inCallback);
		if (errCallback != null)
			err = new debug_stream(p.getErrorStream(), toName(false, pid, cmds), errCallback);
		if (applyStdIn != null)
			this.out = new CopyToStdIn(p.getOutputStream(), applyStdIn);
		if (timeoutSeconds > 0)
			this.timeout = new ProcessTimeout(p, timeoutSeconds);

		// Helpers are started only on this blocking path.
		if (blocking) {
			if (in != null)
				in.start();
			if (err != null)
				err.start();
			if (out != null)
				out.start();
			if (timeout != null)
				timeout.start();

			// The finally block sends an interrupt to every created helper even when waitFor
			// throws.
			try {
				exitCode = p.waitFor();
			} finally {
				if (in != null)
					in.interrupt();
				if (err != null)
					err.interrupt();
				if (out != null)
					out.interrupt();
				if (timeout != null)
					timeout.interrupt();
			}
			// Polls every 10 ms until both readers end, so process output reaches the callbacks
			// before the method returns; the stdin copier is not waited for.
			if (in != null)
				while (in.isAlive())
					Thread.sleep(10);
			if (err != null)
				while (err.isAlive())
					Thread.sleep(10);

			// A kill by the timeout is reported as ForciblyClosedException, after exitCode has
			// been stored.
			if (timeout != null && timeout.wasKilled()) {
				throw new ForciblyClosedException();
			}

		}

	}

	public static class ForciblyClosedException extends RuntimeException {

		private static final long serialVersionUID = 1L;

	}

}
