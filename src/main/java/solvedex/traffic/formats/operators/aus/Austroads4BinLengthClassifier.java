package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.formats.operators.LengthClassifier;

/** The Austroads four length bins: short up to 5.5 m, medium to 14.5 m, long to 19 m, very long over 19 m. */
public class Austroads4BinLengthClassifier extends LengthClassifier {

	public Austroads4BinLengthClassifier() {
		super("austroads4bin", "Austroads 4 length bins", new String[] { "S", "M", "L", "VL" },
				new String[] { "Short Vehicles", "Short Vehicles Towing / Medium Vehicles", "Long Vehicles", "Very Long Vehicles" },
				5.5, 14.5, 19.0);
	}
}
