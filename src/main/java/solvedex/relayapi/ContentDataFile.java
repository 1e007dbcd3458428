package solvedex.relayapi;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Set;

/**
 * A file held by a relay supply chain, as the relay lists it. The field names are the JSON keys.
 */
public class ContentDataFile implements Comparable<ContentDataFile> {
	/** the path of the file on the relay, below the relay URL */
	public String gcpath;
	public String file_name;
	public Long file_length;
	/** when the file was made, ISO 8601 date or date and time */
	public String file_date;
	/** when the file reached the relay, milliseconds */
	public long time_sent;
	public String mime;
	public String delivery_ref;
	public String geo_type, geo_id;
	public double latitude, longitude;
	/** the claim tags that have claimed this file */
	public final Set<Integer> claims = new HashSet<>();

	public boolean isClaimed(int claimTag) {
		return claims.contains(claimTag);
	}

	public boolean isImage() {
		return mime != null ? mime.startsWith("image/") : hasExtension(".jpg", ".jpeg", ".png", ".gif", ".bmp");
	}

	public boolean isVideo() {
		return mime != null ? mime.startsWith("video/") : hasExtension(".mp4", ".avi", ".mov", ".mkv", ".h264");
	}

	private boolean hasExtension(String... ext) {
		if (file_name == null) return false;
		String lower = file_name.toLowerCase();
		for (String e : ext) {
			if (lower.endsWith(e)) return true;
		}
		return false;
	}

	/**
	 * @return file_date in milliseconds (local time), or time_sent when file_date is missing or
	 *         unreadable
	 */
	public long getFileDate() {
		if (file_date != null) {
			try {
				String d = file_date.trim().replace(' ', 'T');
				LocalDateTime t = d.length() > 10 ? LocalDateTime.parse(d.length() > 19 ? d.substring(0, 19) : d) : LocalDate.parse(d).atStartOfDay();
				return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			} catch (Exception e) {
				// falls back to the time sent
			}
		}
		return time_sent;
	}

	/**
	 * Oldest first by file date, then by name.
	 */
	@Override
	public int compareTo(ContentDataFile o) {
		int result = Long.compare(getFileDate(), o.getFileDate());
		if (result != 0) return result;
		return String.valueOf(file_name).compareTo(String.valueOf(o.file_name));
	}

	@Override
	public String toString() {
		return gcpath != null ? gcpath : file_name;
	}
}
