package solvedex.gcfreader;

import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.Collection;
import java.util.function.Function;

/**
 * allows loading of headers into the exporters and also produces an ID list
 *
 */
public interface GCFReaderHeaderLoader extends Function<String, RawTrafficDataHeader> {

	/**
	 * Station IDs for which the loader can supply headers.
	 */
	public Collection<String> getStationIDs();
	
}
