/*
 * Base for decoders that read one file and pass its OD events to a receiver.
 */
package solvedex.gcod.io;

import solvedex.gcod.ODEventReceiver;

import java.io.File;

public abstract class ODFileDecoder {
	public abstract void decode(File f, ODEventReceiver receiver) throws Exception;
}
