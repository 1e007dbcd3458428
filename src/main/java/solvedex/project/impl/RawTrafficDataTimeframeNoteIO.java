package solvedex.project.impl;

import solvedex.domod.TagValue;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.Timeframe;

import java.util.ArrayList;
import java.util.List;

/**
 * This allows multiple timeframes to be stored in a raw data file for the GC file format.
 * 
 * <p>They are simply stored as a list with the comma separator for simplicity (metadata is simple here).
 * <p>
 * <p>Useable format is:
 * "ID" + space + Timeframe {@link RawFmtUtils#ISO8601_MSECS_format(long)} + space + Timeframe {@link RawFmtUtils#ISO8601_MSECS_format(long)} [ + space + label]
 * 
 *
 */
public class RawTrafficDataTimeframeNoteIO {

	
	
	/**
	 * IO for the general use
	 * @param tag
	 * @return a non-null list of timeframes loaded into memory. Can be editted
	 */
	public List<Timeframe> decode(TagValue tag) {
		ArrayList<Timeframe> result = new ArrayList<Timeframe>();
		
		if (tag != null) {
			decode(tag.note, result);
		}
	
		return result;
	}
	
	
	public void decode(String note, List<Timeframe> result) {
		if (note == null) return;

		String[] timeframeStr = RawFmtUtils.split(note, ',');
	
		for (String tfStr : timeframeStr) {
			try {
				Timeframe tf = this.decode(tfStr);
				result.add(tf);
			} catch (Exception e) {
				// ignore invalid lines.
			}
		}
		
	}


	private Timeframe decode(String tfStr) throws Exception {
		// decode ID, date1 and date2.
		int index1 = tfStr.indexOf(' ');
		// Each timestamp is taken as exactly 23 characters after a single space, e.g.
		// "2000-01-01T00:00:00.000". A different format length would misalign t2 and the label.
		int index2 = index1 + 1 + 23;
		int index3 = index2 + 1 + 23;
		String t1 = tfStr.substring(index1 + 1,  index2);
		String t2 = tfStr.substring(index2 + 1, index3);
		
		String label = null;
		// A string ending right after the second date gives an empty label, so no label and an
		// empty label both decode to null.
		try {
			label = tfStr.substring(index3).trim();
			if (label.length() == 0) label = null;
		} catch (Exception e) {
			// ignore. label is null.
		}

		Timeframe tf = new Timeframe();
		// Any parse failure throws, and the caller drops that entry silently.
		tf.ID = Integer.parseInt(tfStr.substring(0, index1));
		tf.set(RawFmtUtils.ISO8601_MSECS().parse(t1).getTime(), RawFmtUtils.ISO8601_MSECS().parse(t2).getTime());
		tf.label = label;
		return tf;
	}


	
	
	/* **************************** ENCODE  ********************/
	
	
	
	public String encode(List<Timeframe> timeframes) {
		// An empty list encodes to null, not "", and decode(String, List) treats null as no
		// timeframes.
		if (timeframes.size() == 0) return null;
		StringBuilder result = new StringBuilder();
		
		for (int i =0; i < timeframes.size() ; i++) {
			Timeframe tf = timeframes.get(i);
			if (i > 0) {
				result.append(',');
			}
			// IDs are rewritten as list positions from 1, so the timeframes' own IDs are not kept
			// through a round trip.
			encode(i+1,tf, result);
		}
	
		
		return result.toString();
				
	}


	private void encode(int index, Timeframe tf, StringBuilder result) {
		result.append(index);
		result.append(' ');
		result.append(RawFmtUtils.ISO8601_MSECS_format(tf.getStartTime()));
		result.append(' ');
		result.append(RawFmtUtils.ISO8601_MSECS_format(tf.getEndTime()));
		if (tf.label != null) {
			result.append(' ');  // no commas allowed.
			// Commas would split the entry when decoding and newlines would break the line, so
			// both become spaces.
			result.append(tf.label.replace('\n', ' ').replace(',', ' ')); // remove INVALID chars.
		}
	}
	
	
}
