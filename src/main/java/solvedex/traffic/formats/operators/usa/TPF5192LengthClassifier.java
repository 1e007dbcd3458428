package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.operators.LengthClassifier;

/** The pooled fund study TPF-5(192) length bins: up to 21.5 ft, to 40 ft, to 64 ft, over 64 ft. */
public class TPF5192LengthClassifier extends LengthClassifier {
	private static final double FT = SchemeFClassifier.METERS_PER_FOOT;

	public TPF5192LengthClassifier() {
		super("us_tpf_5_192", "TPF-5(192) length bins", new String[] { "S", "M", "L", "VL" },
				new String[] { "Short", "Medium", "Long", "Very Long" },
				21.5 * FT, 40 * FT, 64 * FT);
	}
}
