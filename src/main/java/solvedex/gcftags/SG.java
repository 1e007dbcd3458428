/*
 * Reads and writes the latitude or longitude of the header's geographic point. Text is parsed
 * first as a plain decimal and, if that fails, as an optional hemisphere letter followed by
 * degrees and decimal minutes. Output uses Double.toString unless setFormat received a pattern
 * starting with '0'.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.RawTrafficDataHeader;

public class SG extends HeaderField {
	/**
	 * True selects latitude and false longitude; the String constructor sets it when the name
	 * starts with "lat" in any case.
	 */
	public final boolean latOrLng;

	public SG(String name) {
		this(name.toLowerCase().startsWith("lat"));
	}	
	public SG(boolean latOrLng) {
		this.latOrLng = latOrLng;
	}	

	@Override
	public void setFormat(String format) {
		// Other patterns are ignored and leave the default output.
		if (format.startsWith("0"))
			fieldNumericFormat = GCFValueFieldFormats.getAsDecimalFormat(format);
	}
	
	public void set(String value, RawTrafficDataHeader result) {
		// Empty input leaves the point unchanged, which also keeps charAt(0) in the dms parser
		// from failing.
		if (null == value || value.length() == 0)
			return;
		if (this.latOrLng)
			result.S.SG.point.latitude = parseLatitude(value);
		else
			result.S.SG.point.setLongitude(parseLongitude(value));
	}
	
	@Override
	public String get(RawTrafficDataHeader header) throws Exception  {
		double whichValue = this.latOrLng ? header.S.SG.point.getLatitude() : header.S.SG.point.getLongitude();
		if (fieldNumericFormat != null)
			return fieldNumericFormat.apply(whichValue);
		return Double.toString(whichValue);
	}


	private double parseLatitude(String value) {
		try {
			// An exception from the decimal parse falls back to dms, and a dms failure propagates
			// to the caller.
			return SGFormat.decimal.parseLatitude(value);
		} catch (Exception ex) {
			
		}
		return SGFormat.dms.parseLatitude(value);
	}

	private double parseLongitude(String value) {
		try {
			return SGFormat.decimal.parseLongitude(value);
		} catch (Exception ex) {
			
		}
		return SGFormat.dms.parseLongitude(value);
	}

	static class DegreesMinSeconds {
		double sign = 1.0; //positive
		int degrees;
		double minutes;
		double seconds;
		
		public double toValue() {
			return sign * (degrees + minutes/60.0);
		}
	}
	
	enum SGFormat {
		decimal {
			@Override
			public double parseLatitude(String value) {
				return Double.parseDouble( value );
			}

			@Override
			public double parseLongitude(String value) {
				return Double.parseDouble( value );
			}
			
		},
		dms {
			@Override
			public double parseLatitude(String value) {
				DegreesMinSeconds result = new DegreesMinSeconds();
				// Only uppercase N and S are recognised; without a letter the sign stays positive.
				if (value.charAt(0) == 'S') {
					value = value.substring(1).trim();
					result.sign = -1.0;
				} else if (value.charAt(0) == 'N') {
					value = value.substring(1).trim();
					result.sign = 1.0;
				}
				parseDegreesMinSeconds(value, result);
				return result.toValue();
			}

			@Override
			public double parseLongitude(String value) {
				DegreesMinSeconds result = new DegreesMinSeconds();
				// W makes the longitude negative and E positive; without a letter it stays
				// positive.
				if (value.charAt(0) == 'W') {
					value = value.substring(1).trim();
					result.sign = -1.0;
				} else if (value.charAt(0) == 'E') {
					value = value.substring(1).trim();
					result.sign = 1.0;
				}
				parseDegreesMinSeconds(value, result);
				return result.toValue();
			}
			private void parseDegreesMinSeconds(String value,
					DegreesMinSeconds result) {
				// Example "N 45° 30.5'": after the letter goes, the trailing apostrophe is
				// dropped, degrees become 45 and minutes 30.5, giving 45 + 30.5/60 = 45.508.
				// Without a degree sign, degrees and minutes stay 0 and the result is 0.
				if (value.charAt(value.length() - 1) == '\'') 
					value = value.substring(0, value.length() - 1);
				int pos = value.indexOf('°');
				if (pos > -1) {
					result.degrees = Integer.parseInt(value.substring(0, pos));
					String minSecStr = value.substring(pos + 1).trim();
					result.minutes = Double.parseDouble(minSecStr);
				}
			}
		}, 
		;
		public abstract double parseLatitude(String value);
		public abstract double parseLongitude(String value);
	}

}
