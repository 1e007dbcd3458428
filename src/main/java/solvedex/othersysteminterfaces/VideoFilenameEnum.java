package solvedex.othersysteminterfaces;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ways cameras name their video files. Each known way gives the start time (local time)
 * from the name; unknown names start the duration before the file was last changed.
 */
public enum VideoFilenameEnum {
	/** SERIAL--yyMMdd-HHmmss.ext, as traffic cameras write */
	serialdatetime("^(.+)--(\\d{6})-(\\d{6})\\.\\w+$", "yyMMddHHmmss"),
	/** yyyyMMdd_HHmmss anywhere in the name, e.g. 20240305_143000.mp4 */
	datetime("(\\d{8})[_-]?(\\d{6})", "yyyyMMddHHmmss"),
	/** yyyy-MM-dd_HH-mm-ss anywhere in the name */
	isodatetime("(\\d{4}-\\d{2}-\\d{2})[_T ](\\d{2}-\\d{2}-\\d{2})", "yyyy-MM-ddHH-mm-ss"),
	unknown(null, null);

	/** bytes per second assumed when guessing a duration: 1.5 Mbit/s */
	public static final long BYTES_PER_SECOND = 187500;

	private final Pattern pattern;
	private final DateTimeFormatter dateFormat;

	VideoFilenameEnum(String regex, String dateFormat) {
		this.pattern = regex != null ? Pattern.compile(regex) : null;
		this.dateFormat = dateFormat != null ? DateTimeFormatter.ofPattern(dateFormat) : null;
	}

	private Matcher match(String name) {
		if (pattern == null) return null;
		Matcher m = pattern.matcher(name);
		return m.find() ? m : null;
	}

	/** the date and time groups of the name, as one string */
	private String dateText(Matcher m) {
		return m.group(m.groupCount() - 1) + m.group(m.groupCount());
	}

	/** @return the first known way that reads the name, or null */
	public static VideoFilenameEnum getFirstThatParses(File f) {
		for (VideoFilenameEnum e : values()) {
			if (e != unknown && e.parses(f.getName())) return e;
		}
		return null;
	}

	public boolean parses(String name) {
		if (this == unknown) return true;
		Matcher m = match(name);
		if (m == null) return false;
		try {
			LocalDateTime.parse(dateText(m), dateFormat);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public VideoFilename parse(File f) {
		VideoFilename result = new VideoFilename();
		result.fromString(f.getName());
		result.startTime = getStartTime(f.getName(), f.lastModified(), (int) guessDurationSeconds(f.length(), f.getName()));
		Matcher m = this == serialdatetime ? match(f.getName()) : null;
		result.serial = m != null ? m.group(1) : null;
		return result;
	}

	public long guessDurationSeconds(long lengthBytes, String name) {
		return lengthBytes / BYTES_PER_SECOND;
	}

	/**
	 * @param lastModified used for unknown names: the video started its duration before it
	 */
	public long getStartTime(String name, long lastModified, int durationSeconds) {
		Matcher m = match(name);
		if (m == null) return lastModified > 0 ? lastModified - durationSeconds * 1000L : 0;
		return LocalDateTime.parse(dateText(m), dateFormat).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * The camera serial in the name, or else the name of the directory holding the file.
	 */
	public String getSerial(File parentDir, VideoFilename fileName) {
		if (fileName.getSerial() != null) return fileName.getSerial();
		return parentDir != null ? parentDir.getName() : null;
	}
}
