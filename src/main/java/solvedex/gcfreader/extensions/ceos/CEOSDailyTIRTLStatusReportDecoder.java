/*
 * Turns a daily device status report, read from a PDF or from plain text, into a report object
 * holding a client ID, a report time and a list of status events. Both entry points reduce their
 * input to lines for parseLines, which tags the first line as the header and every other line as
 * unknown. convert then makes four passes over that shared list of tagged lines: it parses the
 * header and the events, marks the line above each event numbered 1 as a group title, marks
 * leftover lines that follow an event as comments, and finally collects the events with their
 * group and comments.
 */
package solvedex.gcfreader.extensions.ceos;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.crm.pdfscraper.PDFScraper;
import solvedex.domod.StringToList;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CEOSDailyTIRTLStatusReportDecoder {

	public CEOSDailyTIRTLStatusReport parsePDF(File pdf) throws Exception {
		
		// The scraper is loaded by class name through reflection, so it must be on the classpath
		// at run time with a public no-argument constructor, or this throws.
		PDFScraper scraper = (PDFScraper) Class.forName("solvedex.crm.pdfscraper.PDFScraperImpl").getConstructor().newInstance();
		scraper.init(pdf);
		String text = scraper.extractAllText();
		StringToList splitIntoLines = new StringToList('\n');
		var lines = splitIntoLines.apply(text);

		var result = parseLines(lines);
		return result;
	}

	public CEOSDailyTIRTLStatusReport parseText(File textFile) throws IOException {
		List<String> lines = CopyUtils.loadStrings(textFile, false);

		return parseLines(lines);
	}

	public CEOSDailyTIRTLStatusReport parseLines(List<String> lines) throws IOException {

		List<LineWithType> linesWithType = new ArrayList<>();

		LineWithType previous = null;
		for (String line : lines) {

			var lwt = new LineWithType(line.trim(), previous);
			if (previous == null) {
				lwt.type = LineTypeEnum.Header;
			} else {
				lwt.type = LineTypeEnum.Unknown;
			}
			linesWithType.add(lwt);
			previous = lwt;
		}

		var result = convert(linesWithType);

		return result;
	}


	private CEOSDailyTIRTLStatusReport convert(List<LineWithType> linesWithType) {

		var result = new CEOSDailyTIRTLStatusReport();

		// assign
		for (LineWithType lwt : linesWithType) {
			if (lwt.type == LineTypeEnum.Header) {
				parseHeader(lwt.line, result);
			} else if (lwt.type == LineTypeEnum.Unknown) {
				// Any parse failure, such as a NumberFormatException on the leading number or an
				// index out of range, is swallowed and leaves the line Unknown, so a later pass
				// can still make it a group title or a comment.
				try {
					lwt.rec = parseStatusEvent(lwt.line);
					lwt.type = LineTypeEnum.StatusEvent;
				} catch (Exception ex) {
				}
			}
		}

		// detect group titles
		{
			StatusEventRec lastStatusRec = null;
			// Starts at 1 because each event numbered 1 retags the line above it. lastStatusRec
			// holds the latest event whose N is not 1, and an event with N equal to 1 clears it,
			// so the lines after that event get null until another event sets it.
			for (int i = 1; i < linesWithType.size(); i++) {
				linesWithType.get(i).lastStatusRec = lastStatusRec;
				if (linesWithType.get(i).type == LineTypeEnum.StatusEvent) {
					var evt = (StatusEventRec) linesWithType.get(i).rec;
					if (evt.N == 1) {
						lastStatusRec = null;
						linesWithType.get(i - 1).type = LineTypeEnum.GroupTitle;
						linesWithType.get(i - 1).rec = linesWithType.get(i - 1).line;
					} else {
						lastStatusRec = evt;
					}
				}
			}

		}

		// detect comments
		for (LineWithType lwt : linesWithType) {
			// Unknown lines with no tracked event before them get no type here, and the final pass
			// ignores them.
			if (lwt.type == LineTypeEnum.Unknown && lwt.lastStatusRec != null) {
				lwt.type = LineTypeEnum.SiteComment;
			}
		}

		// construct recs
		String currentGroup = null;
		// Relies on list order: a group title applies to every later event until the next title,
		// and any event before the first title gets a null group.
		for (LineWithType lwt : linesWithType) {
			switch (lwt.type) {
				case GroupTitle:
					currentGroup = lwt.line;
					break;
				case StatusEvent:
					((StatusEventRec) lwt.rec).group = currentGroup;
					result.events.add((StatusEventRec) lwt.rec);
					break;
				case SiteComment:
					// Extra comment lines are joined with single spaces after any comment text
					// that was already taken from the event line itself.
					if (lwt.lastStatusRec.Comments.length() > 0) {
						lwt.lastStatusRec.Comments.append(' ');
					}
					lwt.lastStatusRec.Comments.append(lwt.line);
					break;
				default: // ignore
			}
		}

		return result;
	}


	public static class CEOSDailyTIRTLStatusReport implements TimedObject {

		public String clientID;
		public long date;

		public final List<StatusEventRec> events = new ArrayList<>();

		@Override
		public long getTime() {
			return date;
		}
	}

	enum LineTypeEnum {
		Unknown,
		Header,
		GroupTitle,
		StatusEvent,
		SiteComment
	}

	/**
	 * If the line has no " -", substring(0, -1) throws, and convert does not catch that.
	 */
	private void parseHeader(String line, CEOSDailyTIRTLStatusReport target) {
		// client ID before the first " -", date/time starting with " 20" after it

		int posD = line.indexOf(" -");
		int startDate = line.indexOf(" 20", posD);

		target.clientID = line.substring(0, posD).trim();
		target.date = RawFmtUtils.parseUniversalDateTime23(line.substring(startDate + 1));
	}

	/**
	 * Example "3 S12 Main Rd - North HV Trial 12345 Ok sensor dirty": N is 3, Site_ID is "S12", "
	 * Ok" is the status, "12345" is the serial just before it, and the middle part "Main Rd -
	 * North HV Trial" ends in a division, which leaves the location "Main Rd - North". The
	 * location splits into road "Main Rd" and region "North", and "sensor dirty" starts Comments.
	 */
	private StatusEventRec parseStatusEvent(String line) throws Exception {
		var result = new StatusEventRec();
		int posFirstSpace = line.indexOf(' ');
		// The leading number must be one to three characters long; otherwise the line is rejected.
		if (posFirstSpace > 3 || posFirstSpace < 1) {
			throw new ParseException(line, 0);
		}

		// an odd little format. First parts space-separated, then one overly long part with extra spaces
		int posSiteIdEnd = line.indexOf(' ', posFirstSpace + 1);
		if (posSiteIdEnd < 0) {
			throw new ParseException(line, posFirstSpace + 1);
		}

		int statusStartPos = -1;
		// Statuses are tried in enum order, and each search starts at the beginning of the line
		// because a miss resets the position to -1. The first status found wins, so " Okay" also
		// matches " Ok", and fromText then returns null for the word "Okay".
		for (CEOSDailyTIRTLStatus s : CEOSDailyTIRTLStatus.values()) {
			statusStartPos = line.indexOf(" " + s.getText(), statusStartPos + 1);
			if (statusStartPos > -1)
				break;
		}
		if (statusStartPos < 0) {
			throw new ParseException(line, posSiteIdEnd + 1);
		}

		int statusEndPos = line.indexOf(' ', statusStartPos + 1);
		if (statusEndPos == -1) {
			statusEndPos = line.length();
		}

		int serialPos = line.substring(0, statusStartPos).lastIndexOf(' ');
		if (serialPos < 0) {
			throw new ParseException(line, statusStartPos + 1);
		}

		// <Location> <Division> <...>
		String Site_Location_Division_Mangle = line.substring(posSiteIdEnd + 1, serialPos);

		int divisionStartPos = -1;
		WKTirtlDivisionEnum division = null;
		// The first division in enum order that appears anywhere wins, found at its last
		// occurrence. With no match the whole middle part becomes the location and Division stays
		// null.
		for (WKTirtlDivisionEnum d : WKTirtlDivisionEnum.values()) {
			divisionStartPos = Site_Location_Division_Mangle.lastIndexOf(" " + d.title);
			if (divisionStartPos > -1) {
				division = d;
				break;
			}
		}

		result.N = Integer.parseInt(line.substring(0, posFirstSpace));
		result.Site_ID = line.substring(posFirstSpace + 1, posSiteIdEnd);
		result.Device_Serial = line.substring(serialPos + 1, statusStartPos);
		result.Status = CEOSDailyTIRTLStatus.fromText(line.substring(statusStartPos + 1, statusEndPos));

		// Comment text starts one character past the end of the status word, which skips the space
		// after it.
		if (line.length() > statusEndPos) {
			result.Comments.append(line.substring(statusEndPos + 1));
		}

		if (division != null) {
			// split location
			result.Site_Location.set(Site_Location_Division_Mangle.substring(0, divisionStartPos));
			result.Division = division.title;
		} else {
			result.Site_Location.set(Site_Location_Division_Mangle);
		}

		return result;
	}


	static class LineWithType {
		final String line;
		LineTypeEnum type;
		LineWithType previous;

		Object rec;
		StatusEventRec lastStatusRec;

		public LineWithType(String l, LineWithType p) {
			this.line = l;
			this.previous = p;
		}

		@Override
		public String toString() {
			return type + " " + line;
		}
	}

	/**
	 * N_A overrides getText because "N/A" cannot be a constant name. fromText returns null when no
	 * text matches exactly.
	 */
	public enum CEOSDailyTIRTLStatus {
		N_A {
			@Override
			public String getText() {
				return "N/A";
			}
		},
		Ok,
		Warning,
		Alarm;

		public String getText() {
			return name();
		}

		public static CEOSDailyTIRTLStatus fromText(String value) {
			for (var result : values()) {
				if (result.getText().equals(value))
					return result;
			}
			return null;
		}
	}

	enum WKTirtlDivisionEnum {
		HV_Compliance("HV Compliance"),
		HV_Trial("HV Trial"),
		Count_Classify("Count & Classify"),
		West_Gate("West Gate");

		public final String title;

		WKTirtlDivisionEnum(String t) {
			this.title = t;
		}
	}


	public static class StatusEventSiteLocationRec {
		public String road; // part before " - "
		public String region;  // part after " - "

		/**
		 * The text is split at the first " - " only. Without one, the whole text becomes the road;
		 * a null input leaves both fields unchanged.
		 */
		private void set(String line) {
			if (line == null)
				return;
			int pos = line.indexOf(" - ");
			if (pos > -1) {
				road = line.substring(0, pos);
				region = line.substring(pos + 3);
			} else {
				road = line;
			}
		}

		@Override
		public String toString() {
			if (region != null)
				return road + " " + region;
			else
				return road;
		}
	}

	public static class StatusEventRec {
		public String group;

		public int N;
		public String Site_ID;
		public StatusEventSiteLocationRec Site_Location = new StatusEventSiteLocationRec();
		public String Division;
		public String Device_Serial;
		public CEOSDailyTIRTLStatus Status;
		public final StringBuilder Comments = new StringBuilder();
	}


}
