/*
 * Shared contract for writing one journey or many to a PrintWriter.
 */
package solvedex.gcod.io;

import solvedex.gcod.TTJourney;

import java.io.PrintWriter;
import java.util.List;

public interface JourneyPrinter {
	void printJourney(TTJourney journey, PrintWriter out);
	void printJournies(List<TTJourney> journies, PrintWriter out);
}
