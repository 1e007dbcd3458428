// Stand-in for the outside com.vaultagemedia utility library: hears how far a transfer has got.
package com.vaultagemedia.io;

public interface CompletionCallback_SubtaskTracking {
	/** Bytes done so far out of total (-1 when unknown). */
	void progress(long done, long total);
}
