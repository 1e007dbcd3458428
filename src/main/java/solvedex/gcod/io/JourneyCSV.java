/*
 * Writes journeys as CSV: one header line, then one row per journey point with the journey index,
 * sensor ID, the point's time and its duration from the previous point.
 */
package solvedex.gcod.io;

import solvedex.gcod.TTJourney;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.PrintWriter;
import java.util.List;

public class JourneyCSV implements JourneyPrinter {
	@Override
	public void printJourney(TTJourney journey, PrintWriter out) {
		out.println("journeyid,sensorid,starttime,duration");
		printJourney("0", journey, out);
	}

	/**
	 * Prints rows without a header, so printJournies can write a single header for many journeys.
	 */
	public void printJourney(String index, TTJourney journey, PrintWriter out) {
		// A row's time is the start plus the durations of all earlier points, because a point's
		// own duration is added only after it is printed. Durations 10, 30 and 45 from start T
		// give T, T+10 and T+40.
		long currentTime = journey.getStartTime();
		for (int i = 0; i < journey.points.length; i++) {
			out.println(index + ","
					+ journey.points[i].sensorID + ","
					+ RawFmtUtils.ISO8601_format(currentTime) + ","
					+ journey.points[i].durationFromPreviousPoint);
			currentTime += journey.points[i].durationFromPreviousPoint;
		}
		out.flush();
	}

	@Override
	public void printJournies(List<TTJourney> journies, PrintWriter out) {
		out.println("journeyid,sensorid,starttime,duration");
		for (int i = 0; i < journies.size(); i++) {
			printJourney("" + i, journies.get(i), out);
		}
		out.flush();
	}
}
