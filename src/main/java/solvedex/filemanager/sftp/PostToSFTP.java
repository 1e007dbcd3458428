/*
 * Uploads a local file over SFTP after creating any missing remote folders. The connection comes
 * from the constructor or from connect, and one of these must happen before send.
 */
package solvedex.filemanager.sftp;

import solvedex.filemanager.GCSimpleSFTPService;

import java.io.File;
import java.util.function.DoublePredicate;

public class PostToSFTP implements GCSimpleSFTPService
{
	private SFTPConnectionWrapper sftp;

	public PostToSFTP()
	{
	}

	public PostToSFTP(SFTPConnectionWrapper connection)
	{
		sftp = connection;
	}

	@Override
	public void connect(String IPAddress, int port, String userName, String password) throws Exception
	{
		sftp = new SFTPConnectionWrapper(IPAddress, port, userName, password);
	}

	@Override
	public void send(File sendFile, String destDir, DoublePredicate callback) throws Exception
	{
		// Runs before the upload so that the folders along destDir exist.
		sftp.changeToOrMakeDir(destDir);
		sftp.putFile(sendFile, destDir, callback);
	}

	@Override
	public void close() throws Exception
	{
		if (sftp != null) sftp.close();
	}

}
