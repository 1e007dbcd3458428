/*
 * Maps a download ID to its file on disk.
 */
package solvedex.project;

import java.io.File;

public interface PsProjectDownloads {

	File getDownloadFile(String downloadID);

}
