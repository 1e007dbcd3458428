package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

/** The FV record: format version, producer and source files. */
public class SystemVersion {
	public int formatVersion;
	public String producerVersion;
	public final List<String> sourceFilenames = new ArrayList<>();
}
