/*
 * Reads and writes a table-of-contents document as JSON. Decoding chooses a decoder from the
 * format-version field, then stamps the result with the file's modification time. Encoding always
 * uses the V1 encoder and writes its output to the file as a string.
 */
package solvedex.filemanager.countbooks;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.JSONObjectFacade;
import com.vaultagemedia.io.json.SimpleJSONWriter;

import solvedex.JSONUtils;
import solvedex.filemanager.countbooks.io.V_1_Decoder;
import solvedex.filemanager.countbooks.io.V_1_Encoder;
import solvedex.filemanager.countbooks.io.V_ALPHA_Decoder;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class TOCRuleJSONIO
	{

	public static TOCDocument decode(File rulesJSON) throws Exception
		{
		@SuppressWarnings("unchecked")
		Map<String,Object> obj = JSONUtils.fileToJSONObj(rulesJSON);
		JSONObjectFacade f = new JSONObjectFacade(obj);
		// A file with no FV field defaults to 0.1 and so goes to the alpha decoder; any other
		// value goes to the V1 decoder.
		double FORMAT_VERSION = f.getDouble("FV", 0.1d);
		TOCDocumentDecoder io = null;
		if(FORMAT_VERSION == 0.1d)
			io = new V_ALPHA_Decoder(); 
		else
			io = new V_1_Decoder();
		TOCDocument result = io.decode(f);
		// The timestamp comes from the file, not from anything stored in the JSON.
		result.setLastModified(rulesJSON.lastModified());
		return result;
		}


	public static void encode(TOCDocument toc, File f) throws IOException
		{
		TOCDocumentEncoder io = new V_1_Encoder();
		Map<String, Object> obj = io.encode(toc);
		String result = SimpleJSONWriter.writeDataObject(obj);
		CopyUtils.copyStringToFile(result, f);
		}
	}
