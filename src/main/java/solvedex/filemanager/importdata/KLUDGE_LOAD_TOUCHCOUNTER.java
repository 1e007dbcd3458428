/*
 * Fetches the counter data behind a partner share link and saves it in the browser cache
 * directory. The public download takes the cache directory and web loader from the file manager's
 * engine and turns any exception into null. The private one accepts only the touchcounter share
 * kind whose address parses to a counts base URI, and returns the saved file only when the loader
 * reports success.
 */
package solvedex.filemanager.importdata;

import solvedex.filemanager.GCFileManager;
import solvedex.gcfuri.browser.PartnerLinkURL;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.gcfuri.protocol.GCFCountsBaseUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;

public class KLUDGE_LOAD_TOUCHCOUNTER
{
	public File download(final String gcf_uri_address, final GCFileManager parent)
	{
		try
		{
			return download(gcf_uri_address, parent.engine.config.getGCFBrowserCacheDir(),parent.engine.getWebLoader());
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	private File download(final String gcf_uri_address, final File saveToDir, final GCFReaderWebLoader webloader) throws Exception
	{
		final PartnerLinkURL link = PartnerLinkURL.getFromUrl(gcf_uri_address);  		
		
		if(link != PartnerLinkURL.solvedex_touchcounter_share)
			return null;

		final GCFUri gi= link.toGCFUri(gcf_uri_address);

		if(!(gi instanceof GCFCountsBaseUri base))
			return null;

		final RawTrafficDataFilename fileName=new RawTrafficDataFilename();
		fileName.setStationID(base.getObjectID());
		// Target path is saveToDir/domains/<domain>/driver/<name>, where the name comes from a
		// RawTrafficDataFilename that carries only the station ID.
		final File saveToFilename = new File(new File(new File(new File(saveToDir,"domains"),base.domain.toString()),"driver"),fileName.toString());
		
		saveToFilename.getParentFile().mkdirs();
		
		final String URL = "https://countserver.example/touchcounter/countserver/" + base.domain.getBottomLevel() + "/" + base.toURIPathString();
		final boolean success = webloader.download(URL,saveToFilename);
		if(success)
			return saveToFilename;
		return null;
	}
}
