package solvedex.tupir.nearbydevices;

import java.util.function.Function;

/**
 * Joins address parts with a delimiter, '.' by default: {10,0,0} gives "10.0.0", and with '-' it
 * gives "10-0-0".
 */
public class IPAddressFormatter implements Function<int[], String> {
	final char DELIM;

	public IPAddressFormatter(char d) {
		DELIM = d;
	}

	public IPAddressFormatter() {
		this('.');
	}

	@Override
	public String apply(int[] ip) {
		StringBuilder result = new StringBuilder();

		// ip must have at least one element.
		result.append(ip[0]);

		for (int i = 1; i < ip.length; i++) {
			result.append(DELIM);
			result.append(ip[i]);
		}

		return result.toString();
	}
}
