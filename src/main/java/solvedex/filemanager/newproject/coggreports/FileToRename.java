/*
 * Pairs a file with its station fields and start time, and derives calendar parts and a station
 * URI path from them.
 */
package solvedex.filemanager.newproject.coggreports;

import solvedex.gcfreader.extensions.cogg.MTEReportHelper;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FileToRename {
	MTEReportHelper.MTEReportStationFields stationFields;
	File file;
	long startTime;

	public int[] toYMD() {
		int[] result = new int[3];
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(startTime);
		result[0] = gc.get(Calendar.YEAR);
		// Calendar.MONTH is zero based, so one is added.
		result[1] = gc.get(Calendar.MONTH) + 1;
		result[2] = gc.get(Calendar.DAY_OF_MONTH);
		return result;
	}

	public String toGCUri() {
		int[] ymd = this.toYMD();
		// Parts are unpadded, so month four yields /4.
		return "/station/" + this.stationFields.stationID + "/" + ymd[0] + "/" + ymd[1] + "/" + ymd[2];
	}

}
