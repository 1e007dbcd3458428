/*
 * Implements SharingClient over HTTP. Each call builds a SharingClientAPIParams carrying the web
 * loader, security key, user agent, app ID, user ID, action name and URL stem, adds
 * action-specific fields, then sends it by GET or POST. Replies are JSON; those with an
 * actionstatus are wrapped as RemoteActionResult, and assertThrowActionResult turns a failed
 * status into an exception. Creating a document takes two requests: "sharedoc" obtains an ID, then
 * "savedoc" uploads the content. Fetching also takes two: "getdoc" for metadata and "getcontent"
 * for the bytes written to a local file.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.HttpUtils;
import com.vaultagemedia.io.json.SimpleJSONParser;

import solvedex.domod.RemoteActionResult;
import solvedex.gcfreader.SharingClientAPIParams;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.servlet.gcfilemanager.domod.SharedDoc;
import solvedex.servlet.gcfilemanager.domod.SharedDocJSONParser;
import solvedex.servlet.gcfilemanager.domod.SharedDocListing;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class SharingClientSimpleHTTP extends SharingClient
{
	protected String url_stem;
	
	private SharedDocJSONParser parser = new SharedDocJSONParser();

	/**
	 * Connection and security settings shared by every request that createParams builds.
	 */
	private final SharingClientAPIParams.WebLoaderPlusSecurity wlps = new SharingClientAPIParams.WebLoaderPlusSecurity() ;
	protected final HttpUtils http;

	public SharingClientSimpleHTTP(String sharingURL, HttpUtils http, GCFReaderWebLoader dl, String sso, String userAgent)
	{
		this.http = http ;
		this.wlps.securityKey = sso;
		this.wlps.userAgent = userAgent ;
		this.wlps.webloader = dl ;
		url_stem = sharingURL;
	}
	
	/**
	 * Reads userID on every call, so setUserID and setAppID must precede any request. format is
	 * null for actions that are not tied to a format.
	 */
	public SharingClientAPIParams createParams(String actionID, String format)
	{
		
		return new SharingClientAPIParams(
					this.wlps, this.appID, this.http, this.userID.getAsLong(), actionID, this.url_stem, format
				);
	}
	
	@Override
	public SharedDocListing getDocs(SharedDocFormat format) throws Exception
	{
		SharingClientAPIParams params = createParams("getdocs", format.getId());
		Map json = null;
		InputStream in_getdocs = params.doGet();
		// The reply stream is closed in finally even when parsing fails. A reply that carries
		// actionstatus and reports success is still parsed as a listing.
		try {
			json = SimpleJSONParser.parseObject(in_getdocs, null);
		} finally {
			in_getdocs.close();
		}
		if (json.containsKey("actionstatus")) {
			RemoteActionResult result = parseResult(json);
			assertThrowActionResult(result, "An error occurred") ;
		}
		return parser.parseSharedDocListing(json);
	}
	@Override
	public SharedDoc createSharedDoc(SharedDocFormat docFormat, String title, LatLongCoordinate coordinate, File content)
			throws Exception
	{
		// The server issues the ID first; isText then picks inline text or file upload for the
		// save.
		String docID = 	createSharedDocID(docFormat, title, coordinate);
		
		SharedDoc result = newSharedDoc(docID, docFormat.name(), title);
		result.latlng.setFrom(coordinate);
		result.content = content ;
		
		saveDoc(result, docFormat.isText());
		return result;
	}

	/**
	 * Rejects null or values shorter than two characters: "a" fails and "ab" passes.
	 */
	private void assertStringLength(String value, String NAME) throws Exception
	{
		if (value != null && value.length() >= 2)
			return ;
		
		throw new Exception("You must specify a " + NAME);
	}
	
	private String createSharedDocID(SharedDocFormat docFormat, String title, LatLongCoordinate coordinate) throws Exception
	{
		
		assertStringLength(title, "title");

		assertStringLength(docFormat.getId(), "format");
		
		SharingClientAPIParams params = createParams("sharedoc", docFormat.getId());
		params.put("title", title);
		params.put("latitude", Double.toString(coordinate.getLatitude()));
		params.put("longitude", Double.toString(coordinate.getLongitude()));
		
		// On success, the server's result value is the new document ID.
		RemoteActionResult actionResult1 = _parseResult(params.doPost());
		assertThrowActionResult(actionResult1, "An error occurred while creating this document in the cloud");
		
		return actionResult1.getResultAsString();
	}

	@Override
	public RemoteActionResult saveDoc(SharedDoc doc, boolean contentIsTextOrBinary) throws Exception
	{
		// Missing fields or a missing content file are rejected before any request is sent.
		assertStringLength(doc.title, "title");

		assertStringLength(doc.format, "format");

		assertStringLength(doc.ID, "document ID");

		if (doc.content == null)
			throw new Exception("You must specify a text file") ;
		
		if (!doc.content.exists())
			throw new Exception("You must specify a text file with content") ;
		
		SharingClientAPIParams params = createParams("savedoc", doc.format);
		params.put("docid", doc.ID);
		params.put("title", doc.title);
		params.put("checktime", Long.toString(doc.lastModified));
		params.put("latitude", Double.toString(doc.latlng.getLatitude()));
		params.put("longitude", Double.toString(doc.latlng.getLongitude()));
		
		RemoteActionResult result = null ;
		// Text content is read whole into the "content" field and the JSON reply is parsed. Binary
		// content is uploaded with doPostFile, and the result is built locally instead: success
		// when no exception occurs, otherwise the exception is kept so assertThrowActionResult
		// rethrows it.
		if (contentIsTextOrBinary)
		{
			String content = CopyUtils.copyToString(doc.content);
			params.put("content", content);

			result = _parseResult(params.doPost());
		}
		else
		{
			result = new RemoteActionResult() ;
			try
			{
				params.doPostFile(doc.content);
				result.actionstatus = true ;
				result.text = "File was shared";
			}
			catch (Exception e)
			{
				result.actionstatus = false ;
				result.text = e.getMessage() ;
				result.result = e ;
			}
		}
		
		assertThrowActionResult(result, "An error occurred while saving to the cloud");
		
		return result;
	}
	
	@Override
	public SharedDoc getDoc(String docID, File localStorage) throws Exception
	{
		assertStringLength(docID, "document ID");
		SharingClientAPIParams params_getdoc = createParams("getdoc", null);
		params_getdoc.put("docid", docID);
		
		SharingClientAPIParams params_getcontent = createParams("getcontent", null);
		params_getcontent.put("docid", docID) ;

		Map json = null ;
		InputStream in_getdoc = params_getdoc.doGet();
		try
		{
			json = SimpleJSONParser.parseObject(in_getdoc, null);	
		} finally {
			in_getdoc.close();
		}
		
		if (json.containsKey("actionstatus"))
		{
			RemoteActionResult result = parseResult(json);
			assertThrowActionResult(result, "An error occurred") ;
		}

		// Parent folders are created before the download writes into localStorage.
		localStorage.getParentFile().mkdirs();

		SharedDoc result = parser.parseSharedDoc(json);
		result.content = localStorage ;

		InputStream in_content = params_getcontent.doGet();
		try
		{
			CopyUtils.copy(in_content, result.content);
		} finally {
			in_content.close();
		}
		
		// An empty download deletes the local file, yet result.content still names that path.
		// Otherwise the file gets the server's lastModified time.
		if (result.content.length() == 0) {
			result.content.delete();
		} else {
			result.content.setLastModified(result.lastModified);
		}
		
		return result;
	}
	
	@Override
	public void shareTo(String docID, String email, boolean writeable) throws Exception
	{
		assertStringLength(docID, "document ID");
		assertStringLength(email, "email");
		
		SharingClientAPIParams params_shareto = createParams("shareto", null);
		params_shareto.put("docid", docID);
		params_shareto.put("email", email);
		params_shareto.put("writeable", Boolean.toString(writeable));
		RemoteActionResult result = _parseResult(params_shareto.doPost());
		
		assertThrowActionResult(result, "An error occurred while sharing with " + email);
	}
	
	@Override
	public void deleteDoc(String docID) throws Exception
	{
		assertStringLength(docID, "document ID");

		// Deletion is sent as the "unsharedoc" action.
		SharingClientAPIParams params_unsharedoc = createParams("unsharedoc", null);
		params_unsharedoc.put("docid", docID);
		
		RemoteActionResult result = _parseResult(params_unsharedoc.doPost());
		assertThrowActionResult(result, "An error occurred while deleted " + docID);
	}
	
	@Override
	public void unshareTo(String docID) throws Exception
	{
		assertStringLength(docID, "document ID");

		SharingClientAPIParams params_unshareto = createParams("unshareto", null);
		params_unshareto.put("docid", docID);
		
		InputStream in = params_unshareto.doPost();
		RemoteActionResult result = _parseResult(in);
		assertThrowActionResult(result, "An error occurred while unsharing " + docID);
	}


	private RemoteActionResult _parseResult(InputStream in) throws Exception
	{
		try
		{
			Map r = SimpleJSONParser.parseObject(in, null);
			return parseResult(r);
		} finally {
			in.close();
		}
	}
	
	private RemoteActionResult parseResult(Map r)
	{
		return new RemoteActionResult(r);
	}
	
	/**
	 * Success returns quietly, and a stored exception is rethrown unchanged. Otherwise the message
	 * is the server text, or firstLine plus the result. Example: text null and result "quota"
	 * gives "An error occurred while saving to the cloud quota".
	 */
	private void assertThrowActionResult(RemoteActionResult response, String firstLine) throws Exception
	{
		if (response.actionstatus)
			return ;

		if (response.result instanceof Exception)
		{
			Exception e = (Exception) response.result ;
			throw e ;
		}
		
		throw new Exception(
					response.text != null ? response.text : (firstLine + " " + response.result)
				);
	}
}
