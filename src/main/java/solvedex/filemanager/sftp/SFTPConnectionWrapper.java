/*
 * Holds one password-authenticated JSch session and the sftp channel opened on it; the constructor
 * connects both and close releases both. Listing, directory walking and uploads all use that
 * single channel, so a working directory changed by changeToOrMakeDir stays in effect for later
 * calls. Upload progress can be reported to a DoublePredicate through a JSch progress monitor.
 */
package solvedex.filemanager.sftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.DoublePredicate;

/**
 * Wraps a JSch session and its sftp channel.
 */
public class SFTPConnectionWrapper implements AutoCloseable
{
	private final Session session;
	private final ChannelSftp sftp;
	private final JSch jSch = new JSch();

	public SFTPConnectionWrapper(String IPAddress, int port, String userName, String password) throws Exception
	{
		this(IPAddress, port, userName, password, stdProps());
	}

	/**
	 * Default session config used by the four-argument constructor.
	 */
	static Properties stdProps()
	{
		Properties result = new Properties();
		result.setProperty("StrictHostKeyChecking", "no");
		return result;
	}

	public SFTPConnectionWrapper(String IPAddress, int port, String userName, String password, Properties config) throws Exception
	{
		session = jSch.getSession(userName, IPAddress, port);
		session.setConfig(config);
		session.setPassword(password);
		// The session must be connected before a channel can be opened on it.
		session.connect();

		Channel channel = session.openChannel("sftp");
		sftp = (ChannelSftp) channel;
		sftp.connect();
	}

	public List<String> list(String path) throws Exception
	{
		List<String> result = new ArrayList<String>();
		// ls returns a raw collection, so each entry is kept as its toString text.
		for (Object val : sftp.ls(path)) result.add(val.toString());
		return result;
	}

	@Override
	public void close()
	{
		try
		{
			if (sftp != null) sftp.disconnect();
		} finally
		{
			if (session != null) session.disconnect();
		}
	}

	public void putFile(File sendFile, String destDir, DoublePredicate callback) throws Exception
	{
		// A null callback uploads without a progress monitor.
		if (callback != null)
		{
			sftp.put(sendFile.getAbsolutePath(), destDir, createProgressMonitor(callback));
		} else
		{
			sftp.put(sendFile.getAbsolutePath(), destDir);
		}
	}

	/** walks all but the last path segment, creating folders that do not exist yet */
	public void changeToOrMakeDir(String destdir) throws SftpException
	{
		String[] folders = destdir.split("/");
		// The last segment is never walked, so for a/b/name only a and b are entered. A leading or
		// doubled slash gives empty segments, which are skipped, so walking starts from the
		// channel's current directory.
		for (int idx = 0; idx < folders.length - 1; idx++)
		{
			final String folder = folders[idx];
			if (folder.length() > 0)
			{
				try
				{
					sftp.cd(folder);
				} catch (SftpException e)
				{
					// A failed cd is treated as a missing folder; if mkdir also fails, its
					// SftpException propagates.
					sftp.mkdir(folder);
					sftp.cd(folder);
				}
			}
		}
	}

	public SftpProgressMonitor createProgressMonitor(DoublePredicate callback)
	{
		return new ProgressMonitorImpl(callback);
	}

	static class ProgressMonitorImpl implements SftpProgressMonitor
	{
		private double totalLength;
		private final DoublePredicate callback;

		private ProgressMonitorImpl(DoublePredicate callback)
		{
			this.callback = callback;
		}

		@Override
		public void init(int op, String src, String dest, long max)
		{
			totalLength = max;
		}

		@Override
		public boolean count(long prog)
		{
			// Passes prog divided by the max recorded in init to the predicate. A false result is
			// returned to JSch, which stops the transfer.
			return callback.test(prog / this.totalLength);
		}

		@Override
		public void end()
		{
		}
	}
}
