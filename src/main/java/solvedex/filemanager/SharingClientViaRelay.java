/*
 * A SharingClient whose operations perform no requests. createSharedDoc, getDoc and saveDoc return
 * null, so callers must handle null. getDocs returns a new SharedDocListing built with 0, and
 * sharing, unsharing and deleting return without doing anything.
 */
package solvedex.filemanager;

import solvedex.domod.RemoteActionResult;
import solvedex.servlet.gcfilemanager.domod.SharedDoc;
import solvedex.servlet.gcfilemanager.domod.SharedDocListing;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;

public class SharingClientViaRelay extends SharingClient
{

	@Override
	public SharedDoc createSharedDoc(SharedDocFormat docFormat, String title, LatLongCoordinate coordinate, File content)
			throws Exception
	{
		return null ;
	}

	@Override
	public SharedDoc getDoc(String docID, File localStorage) throws Exception
	{
		return null ;
	}

	@Override
	public void shareTo(String docID, String email, boolean writeable) throws Exception
	{
	}

	@Override
	public SharedDocListing getDocs(SharedDocFormat format) throws Exception
	{
		SharedDocListing result = new SharedDocListing(0) ;
		return result ;
	}
	
	@Override
	public void deleteDoc(String docID) throws Exception
	{
	}

	@Override
	public void unshareTo(String docID) throws Exception
	{
	}

	@Override
	public RemoteActionResult saveDoc(SharedDoc doc, boolean contentIsTextOrBinary) throws Exception
	{
		return null ;
	}

}
