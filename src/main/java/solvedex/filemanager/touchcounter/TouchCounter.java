/*
 * Posts named actions to a TouchCounter endpoint and reads JSON replies. Instances come only from
 * signIn, which takes the account ID from a sign-in and an HttpUtils from the application. Every
 * action goes through doPost, which adds "actionid" and "username", leaves out null values, posts
 * the request, parses the reply, and throws with the server's text when actionstatus is false.
 * Actions that return a value read it from the reply's "result" key.
 */
package solvedex.filemanager.touchcounter;

import com.vaultagemedia.io.HttpUtils;
import com.vaultagemedia.io.json.SimpleJSONParser;

import solvedex.ImageUtils;
import solvedex.domod.RemoteActionResult;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.security.GCCredentials;

import java.io.File;
import java.io.InputStream;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper for clients to POST actions to the TouchCounter server.
 */
public class TouchCounter{

	/**
	 * Used only by downloadGCFiles; doPost posts to the static urlAddress.
	 */
	private String tcEndpoint = "http://localhost:8080/touchcounter/gcfm";
	
	private final HttpUtils webLoader;
	
	private static String urlAddress =  "http://localhost:8080/touchcounter/gcfm";
	private String email;

	private TouchCounter(String email, HttpUtils wl){
		this.email = email;
		webLoader = wl;
	}


	/**
	 * Create a new TC project
	 * @param projectID
	 * @param name 
	 * @param description
	 * @param clientprojectid
	 * @return the remote project ID
	 */
	public long createRemoteProject(long projectID,  String name, String description, String clientprojectid)throws Exception{
		// projectID is not sent; the description goes to the "project_location" field.
		Map json = doPost("createproject", new String[]{"project_name", "project_location", "clientprojectid"}, new String[]{name, description, clientprojectid});
		String projectIDResult = (String)json.get("result");
		// A reply whose result is not a numeric string throws a NumberFormatException here.
		return Long.parseLong(projectIDResult);
	}


	private Map doPost(String actionID, String[] names, Object[] values)throws Exception{
		Map<String,String> params = createParams(actionID);
		// The names and values arrays are parallel, so values must be at least as long as names.
		for(int i = 0; i < names.length; i++)
			if(values[i] != null)
				params.put(names[i], values[i].toString());

		InputStream in = webLoader.post(urlAddress , params);
		// The finally block closes the stream whether parsing fails, the action fails or the call
		// succeeds.
		try{
			
			Map json = (Map)SimpleJSONParser.parseObject( in, null);
			RemoteActionResult result = new RemoteActionResult(json);
			if(!result.actionstatus)throw new Exception(result.text);
			return json;
		}finally{
			in.close();
		}
	
	}


	public ReceiveAndAddSurveys createAddSurveysHandler(long remoteProjectID)throws Exception{
		return new ReceiveAndAddSurveys(this, remoteProjectID);
	}
	
	protected String postOneSurvey(long remoteProjectID, String rawdata)throws Exception{
		// Only the raw data is sent; remoteProjectID is not included in the post.
		Map json = doPost("setsurveyfromgcf", new String[]{"rawdata"}, new String[]{rawdata});
		return (String)json.get("result");
	}

	public void addCamera(long remoteProjectID, String surveyID, String cameraID, double lat, double lng, int direction360)throws Exception{
		// The numbers are sent through toString, so a latitude of 1.5 becomes "1.5".
		doPost("setcamera", new String[]{"surveyid", "cameraid", "latitude", "longitude", "direction"}, new Object[]{surveyID, cameraID, lat, lng, direction360});
	}
	
	/**
	 * @param img Must be a valid image or else ignored.
	 */
	public void addCameraImg(long remoteProjectID, String surveyID, String cameraID, File img)throws Exception{
		// A null or missing image returns quietly and posts nothing.
		if(img == null || ! img.exists())return;
		ImageUtils iu = new ImageUtils();
		String imgdata = iu.toBase64(img);
		doPost("setcameraimg", new String[]{"surveyid", "cameraid", "imgdata"}, new String[]{surveyID, cameraID, imgdata});
	}

	public void postVideo(long remoteProjectID, String surveyID, String cameraID, File mp4)throws Exception{
		;
	}
	
	

	private Map<String, String> createParams(String actionID){
		HashMap<String, String> result = new HashMap<>();
		result.put("actionid", actionID);
		result.put("username", email);
		return result;
	}
	
	public static TouchCounter signIn(GCFReaderApplication engine)throws Exception{
		GCCredentials creds = engine.gcSignIn.signInToSOLVEDEXAccount("touchcounter");
		// The credential ID becomes the "username" sent with every request.
		return new TouchCounter(creds.getId() , engine.createHttpUtils());
	}


	public void downloadGCFiles(long remoteProjectID)throws Exception{
		InputStream in = webLoader.get(tcEndpoint, null);
		in.close();
	}

	// Joins cookies into a single "Cookie" header value
	private static String encodeCookies(Iterable<HttpCookie> inputCookies){
		// For example, the cookies a=1 and b=2 are joined as "a=1; b=2".
		StringBuilder cookie = new StringBuilder();
		int i = 0;
		for(HttpCookie ck : inputCookies){
			if(i > 0)
				cookie.append("; ");
			cookie.append(ck.toString());
			i++;
		}
		return cookie.toString();
	}

	public static class InvalidResponse extends Exception{
		private static final long serialVersionUID = 1L;
		public final int code; 
		public final String message;
		public final String address;
		public InvalidResponse(int code, String message, String url){
			this.code = code;
			this.message = message;
			address = url;
		}

		@Override public String getMessage(){
			// For example, code 404 with the message "Not Found" gives "Server returned response
			// code 404: Not Found".
			return "Server returned response code " + code+ ": " + message;
		}
	}

}
