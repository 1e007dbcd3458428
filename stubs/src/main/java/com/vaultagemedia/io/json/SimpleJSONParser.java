// Stand-in for the outside com.vaultagemedia utility library: reads JSON with json-simple.
package com.vaultagemedia.io.json;

import org.json.simple.parser.JSONParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class SimpleJSONParser {

	/** Parses the whole stream; charSet null means UTF-8. The stream is left open. */
	public static Object parse(InputStream in, String charSet) throws Exception {
		Charset cs = charSet == null ? StandardCharsets.UTF_8 : Charset.forName(charSet);
		return new JSONParser().parse(new InputStreamReader(in, cs));
	}

	public static Object parse(File f, String charSet) throws Exception {
		try (InputStream in = new FileInputStream(f)) {
			return parse(in, charSet);
		}
	}

	public static Map parseObject(InputStream in, String charSet) throws Exception {
		return (Map) parse(in, charSet);
	}

	public static Map parseObject(File f, String charSet) throws Exception {
		return (Map) parse(f, charSet);
	}

	public static List parseArray(InputStream in, String charSet) throws Exception {
		return (List) parse(in, charSet);
	}

	public static Map parseStringAsObject(String text) throws Exception {
		return (Map) new JSONParser().parse(text);
	}
}
