/*
 * Lists a remote directory through a supplied SFTP connection wrapper, giving one string per
 * entry.
 */
package solvedex.filemanager.sftp;

import java.util.List;

public class ListFiles
{
	private final SFTPConnectionWrapper sftp;

	public ListFiles(SFTPConnectionWrapper connection)
	{
		sftp = connection;
	}

	public List<String> get(String path) throws Exception
	{
		return sftp.list(path);
	}

}
