package solvedex.formats.io;

import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.function.Consumer;

/**
 * Reads a traffic data file record by record into a callback, reporting its progress through the
 * file to onUpdate.
 */
public class RawTrafficDataFileTXTAsyncDecoder extends RawTrafficDataFileTXTDecoder {

	/** Where the decoder is in the file it reads. */
	public static class CurrentRawFilePosition {
		private final String filename;
		private final long fileLength;
		private long charsRead;
		private long lastBodyTime;

		CurrentRawFilePosition(File file) {
			this.filename = file.getName();
			this.fileLength = file.length();
		}

		public String getFilename() {
			return filename;
		}

		/** 0 at the start of the file to 1 at its end. */
		public double getProgressInFile() {
			return fileLength > 0 ? Math.min(1.0, (double) charsRead / fileLength) : 1.0;
		}

		/** Time of the last body record read. */
		public Date getLastBodyTime() {
			return new Date(lastBodyTime);
		}
	}

	private static final int LINES_PER_UPDATE = 5000;

	private final RawTrafficDataFileDecoderCallback callback;
	/** Receives the position every few thousand lines and at the end; null for none. */
	public Consumer<CurrentRawFilePosition> onUpdate;
	private CurrentRawFilePosition position;
	private int lines;

	public RawTrafficDataFileTXTAsyncDecoder(RawTrafficDataFileDecoderCallback callback) {
		this.callback = callback;
	}

	/** Reads the file into the callback; returns the file's header. */
	public RawTrafficDataHeader load(File file) throws Exception {
		RawTrafficDataHeader header = new RawTrafficDataHeader();
		position = new CurrentRawFilePosition(file);
		lines = 0;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			decode(br.lines().iterator(), callback, header);
		}
		position.charsRead = position.fileLength;
		if (onUpdate != null)
			onUpdate.accept(position);
		return header;
	}

	@Override
	protected void lineRead(String line, long lastBodyTime) {
		if (position == null)
			return;
		position.charsRead += line.length() + 1;
		position.lastBodyTime = lastBodyTime;
		if (onUpdate != null && ++lines % LINES_PER_UPDATE == 0)
			onUpdate.accept(position);
	}
}
