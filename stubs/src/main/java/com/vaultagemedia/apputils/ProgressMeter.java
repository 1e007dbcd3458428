// Stand-in for the outside com.vaultagemedia utility library: receives the progress of a long operation.
package com.vaultagemedia.apputils;

public interface ProgressMeter {
	/** The operation now under way, e.g. the file being copied. */
	void action(String action);

	/** Bytes done since the last call. */
	void progress(long amount);

	void error(String message, Exception x);
}
