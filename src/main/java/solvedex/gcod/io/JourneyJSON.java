/*
 * Writes journeys, and lists of days with data, as JSON text printed piece by piece. One journey
 * becomes an object holding its start time, a times array of sensor ID and duration pairs, and its
 * total time. Several journeys become a JSON array of those objects.
 */
package solvedex.gcod.io;

import solvedex.gcod.TTJourney;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.PrintWriter;
import java.util.List;

public class JourneyJSON implements JourneyPrinter {
	public void printDaysWithData(Iterable<Long> days, PrintWriter out){
		out.print("{\"days\": [");
		// The counter puts a comma before every item except the first.
		int i = 0;
		for(long day: days){
			if(i>0) out.print(",");
			out.print("\"" + RawFmtUtils.ISO8601_DATEONLY_format(day) + "\"");
			i++;
		}
		out.println("]}");
	}

	@Override
	public void printJourney(TTJourney journey, PrintWriter out) {
		out.println("{");
		out.println("\"starttime\": \""+ RawFmtUtils.ISO8601_format(journey.getStartTime()) +"\",");
		out.println("\"times\": [");
		for (int i = 0; i < journey.points.length; i++) {
			if(i>0) out.println(",");
			out.print("{\"sensorid\": " + journey.points[i].sensorID + ",");
			out.print(" \"duration\": " + journey.points[i].durationFromPreviousPoint);
			out.print("}");
		}
		out.println("],");
		out.print(" \"totaltime\": "+journey.getTotalTimeSec());
		// No newline follows the closing brace; printJournies supplies the separators and the
		// enclosing brackets.
		out.print("}");

		out.flush();
	}
	@Override
	public void printJournies(List<TTJourney> journies, PrintWriter out) {
		out.println("[");
		int i = 0;
		for(TTJourney j: journies){
			if(i>0) out.println(",");
			i++;
			printJourney(j, out);
		}
		out.println("]");
		out.flush();
	}


}
