/*
 * Base for named header fields that read and write one value of a RawTrafficDataHeader as text.
 * apply wraps get so that a failure becomes a null result; the exception is kept for hasException
 * and getException until the next apply. compare orders headers by that same value, numerically
 * when isNumeric is true. Subclasses may keep a numeric or text formatter in the protected fields
 * and set it from setFormat, whose default does nothing.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.Comparator;
import java.util.function.Function;

public abstract class HeaderField
	implements Function<RawTrafficDataHeader,String>,
	Comparator<RawTrafficDataHeader>
{
	protected Function<Number,String> fieldNumericFormat;
	protected TextExtractor fieldTextFormat;
	private Exception lastEx;
	public HeaderField() {
	}
	public abstract void set(String value, RawTrafficDataHeader result)
			throws Exception;
	
	public void setFormat(String format) {
		
	}
	public abstract String get(RawTrafficDataHeader header)
			throws Exception;
	
	public boolean hasException() {
		return lastEx != null;
	}
	
	public Exception getException() {
		return lastEx;
	}

	@Override
	public String apply(RawTrafficDataHeader header) {
		// Cleared first so that an error from a previous header is not reported for this one.
		lastEx = null;
		try {
			return get(header);
		} catch (Exception ex) {
			lastEx = ex;
		}
		return null;
	}

	@Override
	public int compare(RawTrafficDataHeader o1, RawTrafficDataHeader o2) {
		if (isNumeric())
			return compareNumeric(o1, o2);
		else
			return compareString(o1, o2);
	}
	public int compareString(RawTrafficDataHeader o1, RawTrafficDataHeader o2) {
		String g = null, h = null;
		try {
			g = get(o1); 
		} catch (Exception ex) {
		}
		try {
			h = get(o2);
		} catch (Exception ex) {
			
		}
		// Missing or failing values compare as the empty string, so they sort before any text.
		if (g == null)
			g = "";
		if (h == null)
			h = "";
		return g.compareTo(h);
		
	}
	public int compareNumeric(RawTrafficDataHeader o1, RawTrafficDataHeader o2) {
		double g = 0, h = 0;
		try {
			// Values that are null, fail to read or don't parse count as 0, so "n/a" ties with
			// "0".
			g = Double.parseDouble(get(o1));
		} catch (Exception ex) {
		}
		try {
			h = Double.parseDouble(get(o2));
		} catch (Exception ex) {
		}
		return Double.compare(g, h);
		
	}
	public boolean isNumeric() {
		return false;
	}
}
