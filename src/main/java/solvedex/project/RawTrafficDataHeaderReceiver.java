/*
 * Callback taken by the project's header iteration. onStart gets a total file count, and receive
 * takes a file and answers with one of three responses.
 */
package solvedex.project;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public interface RawTrafficDataHeaderReceiver {

	public static enum ReceiveResponse {
		normal,useshortcut,exit
	}

	boolean onStart(int totalFileCount);

	ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file);

}
