/*
 * Base for clients of a document-sharing service. It holds the app ID and a supplier of the
 * current user ID, and declares the operations subclasses implement. newSharedDoc fills a new
 * SharedDoc's common fields from these, stamping the author and the current time. setUserID must
 * be called before newSharedDoc, which reads the supplier.
 */
package solvedex.filemanager;

import solvedex.domod.RemoteActionResult;
import solvedex.servlet.gcfilemanager.domod.SharedDoc;
import solvedex.servlet.gcfilemanager.domod.SharedDocListing;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;
import java.util.function.LongSupplier;

public abstract class SharingClient
{
	/**
	 * A supplier read at each use, so the ID reflects the user at call time rather than when it
	 * was set.
	 */
	protected LongSupplier userID;
	protected String appID;
	
	public void setUserID(LongSupplier value)
	{
		this.userID = value ;
	}
	public void setAppID(String value)
	{
		this.appID = value ;
	}
	
	public SharedDoc newSharedDoc(String id, String format, String title)
	{
		SharedDoc result = new SharedDoc(id);
		result.appID = this.appID ;
		result.authorID = userID.getAsLong() ;
		result.created = System.currentTimeMillis() ;
		result.format = format ;
		result.title = title ;
		return result;
	}

	public abstract SharedDoc createSharedDoc(SharedDocFormat docFormat, String title, LatLongCoordinate coordinate,
			File content) throws Exception;
	
	public abstract SharedDoc getDoc(String docID, File localStorage) throws Exception;

	public abstract void shareTo(String docID, String email, boolean writeable) throws Exception;
	
	public abstract SharedDocListing getDocs(SharedDocFormat format) throws Exception;

	public abstract void deleteDoc(String docID) throws Exception;

	public abstract void unshareTo(String docID) throws Exception;
	
	/**
	 * In the HTTP client, true sends the content inline as text and false uploads it as a file.
	 */
	public abstract RemoteActionResult saveDoc(SharedDoc doc, boolean contentIsTextOrBinary) throws Exception;
}
