/*
 * Runs a CLIExecutable through the inherited process machinery: init stores it, and doExec turns
 * it into a command array, starts it and returns the started process.
 */
package nortetec.ffmpeg;

public abstract class CLIExecutableOperation extends CLIApplication {

	protected CLIExecutable exe;

	public void init(CLIExecutable f) {
		exe = f;
	}

	protected Process doExecAndWait() throws Exception {
		return doExec(true);
	}

	protected Process doExec(boolean blocking) throws Exception {
		String[] cmds = exe.toCommandArray();
		startProcess(cmds, blocking);
		return p;
	}

}
