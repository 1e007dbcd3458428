/*
 * Writes each journey as a JSON object with an x array of sensor IDs and a y array of the matching
 * durations from the previous point, the shape of a Plotly trace. Several journeys go into one
 * JSON array.
 */
package solvedex.gcod.io;

import solvedex.gcod.TTJourney;

import java.io.PrintWriter;
import java.util.List;

public class JourneyPlotly implements JourneyPrinter{
	@Override
	public void printJourney(TTJourney journey, PrintWriter out) {
		out.println("{");
		out.print("\"x\": [");
		for (int i = 0; i < journey.points.length; i++) {
			if(i>0) out.print(", ");
			out.print(  journey.points[i].sensorID);
		}
		out.println("], ");
		out.print("\"y\": [");
		for (int i = 0; i < journey.points.length; i++) {
			if(i>0) out.print(", ");
			out.print( journey.points[i].durationFromPreviousPoint);
		}
		out.println("]");
		// Unlike printJournies, this does not flush the writer.
		out.println("}");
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
