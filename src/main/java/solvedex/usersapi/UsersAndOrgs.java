/*
 * Holds the HTTP client, app ID, token supplier and base URL supplier that all sub-APIs share, and
 * performs their requests. Each sub-API keeps a reference to this object and calls getJSON,
 * getJSONList, getText, getGeoJSON or post with an offset. These methods build the full URL from
 * the base URL, /apps/, the app ID and the offset, attach a bearer token header when one is
 * available, and read the response stream as JSON, GeoJSON or text. init must be called before any
 * request, since the client and both suppliers are null until then.
 */
package solvedex.usersapi;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.HttpUtils;
import com.vaultagemedia.io.json.GeoJSONAbstractType;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.SimpleJSONParser;

import java.io.InputStream;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public class UsersAndOrgs 
{
	/**
	 * The sub-APIs only store this reference when they are constructed, so creating them before
	 * init is harmless.
	 */
	public final UsersAPI users = new UsersAPI(this);
	public final OrganizationsAPI organizations = new OrganizationsAPI(this);
	public final ProjectsAPI projects = new ProjectsAPI(this);
	public final ProjectDocsAPI projectDocs = new ProjectDocsAPI(this);
	public final SendMessagesAPI sendMessages = new SendMessagesAPI(this);
	
	private HttpUtils http;
	private String appID;
	private Supplier<String> getToken;
	private Supplier<String> getUrlHome;
	
	public final String getAppID() {return appID;}
	
	public void init(HttpUtils httpUtils, String appID, Supplier<String> getToken, Supplier<String> crmUrlSupplier)
	{
		this.http = httpUtils;
		this.appID = appID;
		this.getToken = getToken;
		this.getUrlHome = crmUrlSupplier;
	}
	public String getUserAgent() {return this.http.defaultValues.UserAgent;}
	
	private Map<String, String> _newHeaderParams() 
	{
		HashMap<String, String> result = new HashMap<>();
		// The token supplier is read anew for each request, so a refreshed token is used without
		// calling init again; a null token sends no Authorization header.
		String token = getToken.get();
		if (token != null) 
			result.put("Authorization", "Bearer " + token);
		return result;
	}
	
	public String getAppStem(String appID) {return getCRMUrl() + "/apps/" + appID;}
	/**
	 * The offset is appended unchanged, so with base B, app ID x and offset /projects the URL is
	 * B/apps/x/projects.
	 */
	public String getUrlStem(String offset) {return getAppStem(this.appID) + offset;}
	

	/**
	 * Returns the CRM base URL from the supplier given to init.
	 */
	public String getCRMUrl() {return this.getUrlHome.get();}
	
	static class StaticStringSupplier implements Supplier<String>
	{
		private final String value;
		StaticStringSupplier(String value) {this.value = value;}
		@Override public String get() {return this.value;}
		@Override public String toString() {return this.get();}
	}
	public static Supplier<String> newStaticStringSupplier(String value) {return new StaticStringSupplier(value);}
	
	public static PublicLinks getPublicLinks() 
	{
		// Uses a fixed base URL rather than the supplier given to init, and builds a new instance
		// on each call.
		Supplier<String> supplier = UsersAndOrgs.newStaticStringSupplier("https://portal.example/crm");
		return new PublicLinks(supplier);
	};
	public static String getFlagIconUrl(String countryCode) 
	{
		// Protocol-relative, so it takes the scheme of the page that uses it; the country code is
		// inserted unchanged.
		return "//portal.example/static/fsm/" + countryCode + ".png";
	};
	
	
	
	/**
	 * Passed as the timeout argument to each get and post call made here.
	 */
	public final int TIMEOUT_SECONDS = 60;

	/**
	 * Fetches a JSON array from the given offset.
	 */
	public List getJSONList(String offset, Map<String, ? extends Object> addressParams) throws Exception
	{
		String urlAddress = this.getUrlStem(offset);
		Map<String, String> headerParams = _newHeaderParams();
		InputStream in = http.get(urlAddress, addressParams, headerParams, this.getUserAgent(), null/*userCookie*/, TIMEOUT_SECONDS, null, true);
		try
		{
			return SimpleJSONParser.parseArray(in, null);
		}
		finally
		{
			// Closing in finally releases the stream even when parsing throws.
			in.close();
		}
	}
	
	public Map getJSON(String offset, Map<String, ? extends Object> addressParams) throws Exception
	{
		String urlAddress = this.getUrlStem(offset);
		Map<String, String> headerParams = this._newHeaderParams();
		InputStream in = http.get(urlAddress, addressParams, headerParams, this.getUserAgent(), null/*userCookie*/, TIMEOUT_SECONDS, null, true);
		try
		{
			return SimpleJSONParser.parseObject(in, null);
		}
		finally
		{
			in.close();
		}
	}
	
	public String getText(String offset, Map<String, ? extends Object> addressParams) throws Exception
	{
		String urlAddress = this.getUrlStem(offset);
		Map<String, String> headerParams = this._newHeaderParams();
		InputStream in = http.get(urlAddress, addressParams, headerParams, this.getUserAgent(), null/*userCookie*/, TIMEOUT_SECONDS, null, true);
		try
		{
			return CopyUtils.copyToUTF8String(in);
		}
		finally
		{
			in.close();
		}
	}
	
	public GeoJSONAbstractType getGeoJSON(String offset, Map<String, ? extends Object> addressParams) throws Exception
	{
		String urlAddress = this.getUrlStem(offset);
		Map<String, String> headerParams = this._newHeaderParams();
		InputStream in = http.get(urlAddress, addressParams, headerParams, this.getUserAgent(), null/*userCookie*/, TIMEOUT_SECONDS, null, true);
		if (in == null) throw new Exception("No response from " + urlAddress);
		try
		{
			GeoJSONParser parser = new GeoJSONParser();
			try
			{
				return (GeoJSONAbstractType)parser.parse(in, null);
			}
			catch (Exception ee) 
			{
				throw ee;
			}
		}
		finally
		{
			in.close();
		}
	}
	
	/**
	 * Optional sink for sub-API debug output. It receives the calling sub-API and the message, and
	 * null turns debugging off.
	 */
	public BiConsumer<Object, Object> debugger;

	
	public Map post(String offset, Map<String, ? extends Object> addressParams) throws Exception
	{
		String urlAddress = this.getUrlStem(offset);
		List<HttpCookie> outputCookies = new ArrayList<>();
		// No session cookie is sent; authentication relies on the bearer header.
		HttpCookie sessionCookie = null;
		Map<String, String> headerParams = this._newHeaderParams();
		
		InputStream in = http.post(urlAddress, addressParams, headerParams, this.getUserAgent(), sessionCookie, TIMEOUT_SECONDS, outputCookies);
		try
		{
			return SimpleJSONParser.parseObject(in, null);
		}
		finally
		{
			in.close();
		}
	}
}
