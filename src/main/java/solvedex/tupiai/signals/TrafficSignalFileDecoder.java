/*
 * Keeps the file given at construction for load, which leaves the receiver unchanged.
 */
package solvedex.tupiai.signals;

import java.io.File;

public class TrafficSignalFileDecoder {

	private File input;

	public TrafficSignalFileDecoder(File input) {
		this.input = input;
	}

	public void load(TrafficSignalData receiver) {

	}

}
