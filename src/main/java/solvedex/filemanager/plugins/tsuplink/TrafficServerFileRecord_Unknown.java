/*
 * File row for an unrecognised file. Its station ID and parent directory come from its own fields,
 * which stay null until set, rather than from the registry record.
 */
package solvedex.filemanager.plugins.tsuplink;

public class TrafficServerFileRecord_Unknown extends TrafficServerFileRecord {
	protected String stationID;
	protected String parentDir;

	public TrafficServerFileRecord_Unknown(UploadedFileRegistryRecord rawFile){
		super(RecognizedFileTypeEnum.unknown, rawFile);
	}

	@Override
	public String getParentDir() {
		return parentDir;
	}

	@Override
	public String getStationID() {
		return stationID;
	}
}
