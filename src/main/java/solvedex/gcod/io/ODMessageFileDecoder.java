/*
 * Base for decoders that read one file and report to an ODMessageFileReceiver.
 */
package solvedex.gcod.io;

import solvedex.gcod.ODMessageFileReceiver;

import java.io.File;

public abstract class ODMessageFileDecoder {
	public abstract void decode(File f, ODMessageFileReceiver receiver) throws Exception;
}
