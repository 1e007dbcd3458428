package solvedex.gcfuri.browserimpl;

import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriFileTypeEnum;

import java.io.File;

/**
 * The result of fetching an address: the local file and how the server answered.
 */
public class GCFUriFile {
	/** the gcf:// address, null for a plain web address */
	public final GCFUri uri;
	private final GCFUriFileTypeEnum fileType;
	public final Response response = new Response();

	public GCFUriFile(GCFUri uri, GCFUriFileTypeEnum fileType) {
		this.uri = uri;
		this.fileType = fileType;
	}

	public static class Response {
		File rawFile;
		/** the HTTP status, 0 when no answer came */
		public int statusCode;
		public String serverMessage;
		/** what went wrong on this side, or null */
		public Exception error;

		public File getRawFile() { return rawFile; }

		public void set(File f, int status) {
			rawFile = f;
			statusCode = status;
		}
	}

	public GCFUriFileTypeEnum getFileType() { return fileType; }

	public boolean success() {
		return response.error == null && response.statusCode >= 200 && response.statusCode < 300 && response.rawFile != null && response.rawFile.exists();
	}

	public boolean getResponseContainsError() { return response.error != null; }

	public boolean pageNotFound() { return response.statusCode == 404; }

	public String getServerErrorMessage() {
		if (response.serverMessage != null && !response.serverMessage.isBlank()) return response.serverMessage;
		return "The server answered " + response.statusCode + (uri != null ? " for " + uri : "");
	}

	@Override
	public String toString() {
		return (uri != null ? uri.toString() : "") + " " + response.statusCode;
	}
}
