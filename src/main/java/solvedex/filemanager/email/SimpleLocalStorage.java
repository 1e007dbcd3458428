/*
 * Maps an attachment file name to a file inside a storage directory, rejecting any name whose
 * canonical path falls outside it.
 */
package solvedex.filemanager.email;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Function;

public class SimpleLocalStorage implements Function<String,File>
{
	final File dir;
	public SimpleLocalStorage(File d)
	{
		this.dir=d;
	}
	
	@Override
	public File apply(String fileName)
	{
		// Only the last path element is kept, so "a/b/c.pdf" becomes c.pdf in the directory.
		File result=new File(this.dir,new File(fileName).getName());
		try
		{
			// A null directory is checked against the working directory.
			File base=(this.dir==null ? new File("") : this.dir).getCanonicalFile();
			if (!result.getCanonicalFile().toPath().startsWith(base.toPath()))
			{
				throw new IllegalArgumentException("File name outside storage folder: "+fileName);
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return result;
	}
}
