/*
 * Wraps one input stream as a Supplier; every call to get returns that same stream instance.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import java.io.InputStream;
import java.util.function.Supplier;

public class CobrandingInputStreamSupplier implements Supplier<InputStream> {
	private final InputStream in;

	public CobrandingInputStreamSupplier(InputStream inputStream) {
		this.in = inputStream;
	}

	@Override public InputStream get() { return in;}
}
